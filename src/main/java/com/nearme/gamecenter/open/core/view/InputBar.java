/*
 * Builds a labelled single-line editor by inflating a layout into this frame and wiring its edit
 * field, label and clear button from custom XML attributes. The constructor inflates the layout
 * and then calls setupViews, which reads the hint, label, maximum length and password flag and
 * finds the child views. A text watcher shows the clear button only while the field holds text.
 * Clicking the button empties the field, which fires the watcher again and hides the button.
 * getInputText and setInputText give callers direct access to the field's contents.
 */
package com.nearme.gamecenter.open.core.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nearme.gamecenter.open.core.util.GetResource;

/**
 * Labelled text input with a clear button, configured through attributes in
 * {@link #NAME_SPACE}.
 */

public class InputBar extends FrameLayout {
    private ImageView mInputClear;
    private TextView mInputLabel;
    public EditText mInputArea;
    /**
     * Layout XML must declare this exact namespace URI; setupViews does not read same-named
     * attributes from any other namespace.
     */
    public final static String NAME_SPACE = "http://com.nearme.gamecenter.namespace";


    private TextWatcher mTextWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // afterTextChanged fires for typing and for setText alike, so clearing or filling the
            // field in code also updates the button. Before the first change, the button keeps
            // whatever visibility the layout gives it.
            if (!TextUtils.isEmpty(s)) {
                mInputClear.setVisibility(VISIBLE);
            } else {
                mInputClear.setVisibility(GONE);
            }
        }
    };



    public InputBar(Context context,AttributeSet attributeSet) {
    	super(context, attributeSet);
        // Attaching to this view must happen before setupViews, because its findViewById calls
        // look up children of the inflated layout.
        LayoutInflater.from(context).inflate(GetResource.getLayoutResource("nmgc_input_bar_layout"), this, true);
        setupViews(attributeSet);
    }



    private void setupViews(AttributeSet attributeSet){
        // A resource id of 0 means the attribute is absent. A length of -1 means no limit, while 0
        // would allow no input at all.
        int hintResId = attributeSet.getAttributeResourceValue(NAME_SPACE, "input_hint", 0);
        int labelResource = attributeSet.getAttributeResourceValue(NAME_SPACE, "input_label", 0);
        int length = attributeSet.getAttributeIntValue(NAME_SPACE, "input_length", -1);
        boolean isPassWord = attributeSet.getAttributeBooleanValue(NAME_SPACE, "is_password",false);

        mInputArea = (EditText) findViewById(GetResource.getIdResource("input_bar_edit_id"));
        mInputClear = (ImageView) findViewById(GetResource.getIdResource("input_bar_clear_id"));
        mInputLabel = (TextView)findViewById(GetResource.getIdResource("input_bar_label_id"));
        if(labelResource!=0){
            mInputLabel.setText(labelResource);
        }
        if(hintResId!=0){
            mInputArea.setHint(hintResId);
        }
        if(length>=0){
            mInputArea.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
        }
        mInputArea.addTextChangedListener(mTextWatcher);

        if(isPassWord){
            // When the flag is set, this replaces whatever input type the layout gave the field.
            mInputArea.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        mInputClear.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                mInputArea.setText("");
            }
        });

    }
    
    public CharSequence getInputText(){
    	return mInputArea.getText();
    }

    public void setInputText(CharSequence charSequence){
        mInputArea.setText(charSequence);
        if(!TextUtils.isEmpty(charSequence)) {
            // The cursor goes to the trimmed length, not the raw length: for "ab  " the text has 4
            // characters but the cursor lands at 2, before the trailing spaces.
            mInputArea.setSelection(mInputArea.getText().toString().trim().length());
        }
    }
}
