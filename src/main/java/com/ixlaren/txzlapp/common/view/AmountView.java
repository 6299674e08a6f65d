/*
 * Quantity stepper: an editable number between a decrease and an increase button, kept within a
 * lower floor and the stock limit goods_storage. Button clicks and typed text both end in amount,
 * which is reported through OnAmountChangeListener. Button clicks and setAmount write the text
 * with setText, and that fires afterTextChanged through the registered watcher, which parses the
 * text back into amount, clamps it and notifies. The floor is 1, or Integer.MIN_VALUE after
 * setHasMinus(true); call setGoods_storage first, since the cap starts at 1.
 */
package com.ixlaren.txzlapp.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixlaren.txzlapp.R;

public class AmountView extends LinearLayout implements View.OnClickListener, TextWatcher {
    private static final String TAG = "AmountView";
    private EditText etAmount;
    private Button btnDecrease;
    private Button btnIncrease;

    /**
     * Starts at 1, the lowest value allowed while negatives are off.
     */
    private int amount = 1;
    /**
     * Upper bound used by the increase button, typed text and setAmount; with the default of 1 and
     * no call to setGoods_storage, the increase button never changes the amount.
     */
    private int goods_storage = 1;//库存总数
    private AmountView.OnAmountChangeListener mListener;

    /**
     * When false, amount is kept at 1 or more; when true, zero and negatives are accepted. Change
     * it only through setHasMinus so the keyboard input type matches.
     */
    private boolean hasMinus = false;

    public AmountView(final Context context) {
        this(context, null);
    }

    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_amount, this);

        etAmount = (EditText) findViewById(R.id.etAmount);
        btnDecrease = (Button) findViewById(R.id.btnDecrease);
        btnIncrease = (Button) findViewById(R.id.btnIncrease);

        btnDecrease.setOnClickListener(this);
        btnIncrease.setOnClickListener(this);
        etAmount.addTextChangedListener(this);

        // Defaults are a wrap-content button width, an 80-pixel text box width and 0 for both text
        // sizes, where 0 means the size from the layout is kept.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.AmountView);
        int btnWidth = array.getDimensionPixelSize(R.styleable.AmountView_btnWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        int tvWidth = array.getDimensionPixelSize(R.styleable.AmountView_tvWidth, 80);
        int tvTextSize = array.getDimensionPixelSize(R.styleable.AmountView_tvTextSize, 0);
        int btnTextSize = array.getDimensionPixelSize(R.styleable.AmountView_btnTextSize, 0);
        array.recycle();

        // One LayoutParams instance is shared by both buttons, so they always get the same width
        // and fill the height.
        LayoutParams btnParams = new LayoutParams(btnWidth, LayoutParams.MATCH_PARENT);
        btnDecrease.setLayoutParams(btnParams);
        btnIncrease.setLayoutParams(btnParams);
        if (btnTextSize != 0) {
            btnDecrease.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
            btnIncrease.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
        }

        LayoutParams tvParams = new LayoutParams(tvWidth, LayoutParams.MATCH_PARENT);
        etAmount.setLayoutParams(tvParams);
        if (tvTextSize != 0)
            etAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvTextSize);
    }

    /**
     * The new listener is called once right away with the current amount, so a caller can sync its
     * own state without waiting for a change; null stops notifications.
     */
    public void setOnAmountChangeListener(AmountView.OnAmountChangeListener onAmountChangeListener) {
        this.mListener = onAmountChangeListener;

        if (onAmountChangeListener != null)
            onAmountChangeListener.onAmountChange(this, getAmount());
    }

    public void setGoods_storage(int goods_storage) {
        this.goods_storage = goods_storage;
    }

    @Override
    public void onClick(View v) {        //点击数量增减操作
        int id = v.getId();
        if (id == R.id.btnDecrease) {
            // Without negatives the decrease stops at 1; with negatives it stops at
            // Integer.MIN_VALUE so subtracting cannot wrap around to the largest int.
            if (!hasMinus) {
                if (amount > 1) {
                    amount = amount - 1;
                    setText("" + amount);
                }
            } else {
                if (amount > Integer.MIN_VALUE) {
                    amount = amount - 1;
                    setText("" + amount);
                }
            }
        } else if (id == R.id.btnIncrease) {
            // Increase stops at goods_storage; e.g. with storage 5 and amount 5 a click changes
            // nothing.
            if (amount < goods_storage) {
                amount = amount + 1;
                setText("" + amount);
            }
        }
        etAmount.clearFocus();

        // Reached on every click, including clicks at a limit where amount did not change.
        if (mListener != null)
            mListener.onAmountChange(this, amount);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }    //输入框输入操作

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text, e.g. while the user deletes all digits, keeps the previous amount and
        // notifies nobody.
        if (s.toString().isEmpty()) {
            return;
        }

        try {
            // Text that is not an int, such as a lone minus sign or a number beyond int range,
            // throws and is caught below, leaving amount unchanged.
            int typedAmount = Integer.valueOf(s.toString());
            amount = typedAmount;
            // Over the cap the text is rewritten to the cap, e.g. storage 5 and typed 8 give
            // amount 5 and text 5. The watcher is detached around setText so the rewrite does not
            // re-enter this method, and no listener call is made in this branch.
            if (typedAmount > goods_storage) {
                amount = goods_storage;
                etAmount.removeTextChangedListener(this);
                setText("" + goods_storage);
                etAmount.addTextChangedListener(this);
            } else if (typedAmount <= 0 && !hasMinus) {
                amount = 1;
                etAmount.removeTextChangedListener(this);
                setText("1");
                etAmount.addTextChangedListener(this);
            } else {
                if (mListener != null)
                    mListener.onAmountChange(this, typedAmount);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public void setHasMinus(boolean hasMinus) {
        this.hasMinus = hasMinus;
        // Signed number input lets the keyboard offer a minus sign; plain number input does not.
        if (hasMinus) {
            etAmount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        } else {
            etAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

    }

    public int getAmount() {
        return amount;
    }

    /**
     * Clamps to the floor and the cap, then only writes the text; the field amount is updated by
     * afterTextChanged reacting to that text, which also notifies the listener.
     */
    public void setAmount(int amount) {
        if (amount <= 0 && !hasMinus)
            amount = 1;
        if (amount > goods_storage) {
            amount = goods_storage;
        }
        setText(String.valueOf(amount));
    }

    /**
     * Puts the cursor after the last digit so further typing appends.
     */
    private void setText(String amount) {
        etAmount.setText(amount);
        etAmount.setSelection(amount.length());
    }

    public interface OnAmountChangeListener {
        void onAmountChange(View view, int amount);
    }
}
