package com.ixlaren.txzlapp.ui.util;

import android.app.Activity;

import com.ixlaren.txzlapp.common.utils.attach.AttachUtils;
import com.ixlaren.txzlapp.function.equipment.bean.EquipmentHistoryBean;
import com.ixlaren.txzlapp.function.equipment.bean.Title;

import java.io.File;
import java.util.ArrayList;

public class Tool {

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * One tab per device of the record, in getData() order, named by the device name; the first
     * tab is checked.
     */
    public static ArrayList<Title> getCategoryList(EquipmentHistoryBean bean) {
        ArrayList<Title> list = new ArrayList<>();
        if (bean.getData() != null) {
            for (int i = 0; i < bean.getData().size(); i++) {
                list.add(new Title(bean.getData().get(i).getEqmtName(), i == 0));
            }
        }
        return list;
    }

    /**
     * Opens a server photo: downloads it into the image folder (named by the last part of the
     * url) and shows it.
     */
    public static void downPic(String url, AttachUtils attachUtils) {
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        attachUtils.previewOnlineFile(fileName, url, "image/*");
    }

    /**
     * Opens a local photo in an image viewer, as AttachUtils.previewLocalFile does (a toast when it is missing).
     */
    public static void lookPic(Activity activity, File file) {
        new AttachUtils(activity).previewLocalFile(file.getPath(), "image/*");
    }
}
