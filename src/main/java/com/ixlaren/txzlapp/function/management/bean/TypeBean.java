package com.ixlaren.txzlapp.function.management.bean;

import com.ixlaren.txzlapp.function.clientvisit.bean.IsSimpleBean;

/**
 * Id type from CustomerAction$idcardList: flag (label) and code (value), as IsSimpleBean.
 */
public class TypeBean extends IsSimpleBean {
}
