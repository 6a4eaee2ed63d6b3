/*
 * Lets the user enter one address, QQ and WeChat plus one or more name and phone rows, and returns
 * them to the caller as a single ContactPo. The rows are DynamicAddContactLayout views inside
 * contentLayout. Their add and delete buttons call back into onAddClick and onDeleteClick, which
 * keep the add button only on the last row and hide the delete button when a single row remains.
 * Saving requires an address and a name and phone on every row, and the result is delivered with
 * setResult under the "contact" extra.
 */
package com.tordario.keithwang.logistics.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.data.ContactPo;
import com.tordario.keithwang.logistics.data.UserInfo;
import com.tordario.keithwang.logistics.utils.ToastUtil;
import com.tordario.keithwang.logistics.widge.DynamicAddContactLayout;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 增加联系人。。。
 */
public class WriteAddContactActivity extends BaseActivity implements View.OnClickListener , DynamicAddContactLayout.OnDynamicContactListener{
    private View backView;
    private DynamicAddContactLayout dynamicAddContactLayout;
    private EditText editQQ;
    private EditText editWeiXin;
    private View btnSave;
    private LinearLayout contentLayout;
    private EditText editAddr;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_add_contact);
        initView();
    }

    private void initView() {
        backView = findViewById(R.id.btn_back);
        backView.setOnClickListener(this);
        btnSave = findViewById(R.id.btn_save);
        btnSave.setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.layout_two);
        dynamicAddContactLayout = (DynamicAddContactLayout) findViewById(R.id.dynamic_contact_layout);
        // The row from the layout starts with its delete button hidden, since a lone row must not
        // be removed.
        dynamicAddContactLayout.setDeleteViewVisibility(View.GONE);
        dynamicAddContactLayout.setOnDynamicContactListener(this);
        editQQ = (EditText) findViewById(R.id.edit_qq);
        editWeiXin = (EditText) findViewById(R.id.edit_weixin);
        editAddr = (EditText) findViewById(R.id.edit_addr);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_save:
                // The address is checked before the rows, so a missing address is reported first.
                if (TextUtils.isEmpty(editAddr.getText().toString())) {
                    ToastUtil.TextToast(WriteAddContactActivity.this,"请输入地址!");
                    break;
                }
                // checkContactAndPhone shows its own toast on failure, so nothing more is done
                // here when it returns false.
                if (checkContactAndPhone()) {
                    ContactPo contact = new ContactPo();
                    List<UserInfo> list = getContactNamePhoneNumberList();
                    String weixin = editWeiXin.getText().toString();
                    String qq = editQQ.getText().toString();
                    String address = editAddr.getText().toString();
                    contact.setWechat(weixin);
                    contact.setAddress(address);
                    contact.setQQ(qq);
                    contact.setUserList(list);
                    Intent intent = new Intent();
                    // The caller reads this back with getSerializableExtra under the same
                    // "contact" key.
                    intent.putExtra("contact",contact);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Every child of contentLayout is cast to DynamicAddContactLayout, so only such rows may be
     * added to it. Rows without a phone are skipped, and a name is kept only together with a
     * phone.
     */
    private List<UserInfo> getContactNamePhoneNumberList() {
        List<UserInfo> resultList = new ArrayList<>();
        int childCount = contentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            DynamicAddContactLayout itemView = (DynamicAddContactLayout) contentLayout.getChildAt(i);
            String contactName = itemView.getContactName();
            String phone = itemView.getPhoneNumber();
            if (!TextUtils.isEmpty(phone)) {
                UserInfo userInfo = new UserInfo();
                userInfo.setTel(phone);
                userInfo.setUserName(contactName);
                resultList.add(userInfo);
            }
        }
        return resultList;
    }

    /**
     * 校验每一行的电话号码和联系人，缺少时 toast 提示。
     *
     * @return true: 所有行都填写了电话号码和联系人
     * false: 有一行没填写
     */
    private boolean checkContactAndPhone() {
        String contactName, phone;
        boolean allValid = false;
        int childCount = contentLayout.getChildCount();
        // Stops at the first bad row, and a missing phone is reported before a missing name; with
        // no rows at all it returns true.
        for (int i = 0; i < childCount; i++) {
            DynamicAddContactLayout itemView = (DynamicAddContactLayout) contentLayout.getChildAt(i);
            contactName = itemView.getContactName();
            phone = itemView.getPhoneNumber();
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.TextToast(WriteAddContactActivity.this, "请输入电话号码!");
                return allValid;
            } else if (TextUtils.isEmpty(contactName)) {
                ToastUtil.TextToast(WriteAddContactActivity.this, "请输入联系人!");
                return allValid;
            }
        }
        allValid = true;
        return allValid;
    }

    @Override
    public void onAddClick(View parentView, View childView) {
        KLog.v("call onAddClick ");
        DynamicAddContactLayout dynamicAddContactLayout = new DynamicAddContactLayout(WriteAddContactActivity.this);
        // The new row gets this activity as its listener, so its own add and delete buttons work
        // like the first row's.
        dynamicAddContactLayout.setOnDynamicContactListener(WriteAddContactActivity.this);
        contentLayout.addView(dynamicAddContactLayout);
        int childCount = contentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) { //除最后一行外都隐藏添加按钮
            if (i != childCount - 1) {
                ((DynamicAddContactLayout) contentLayout.getChildAt(i)).setAddViewVisibility(View.GONE);
            }
        }
        // With at least two rows now present, the first row's delete button is shown again.
        DynamicAddContactLayout firstLayout = (DynamicAddContactLayout) contentLayout.getChildAt(0);
        firstLayout.setDeleteViewVisibility(View.VISIBLE);
    }

    @Override
    public void onDeleteClick(View parentView, View childView) {
        KLog.v("call onDeleteClick ");
        int childCount = contentLayout.getChildCount();
        // The clicked row is found by identity; the index stays 0 if no child matches.
        int clickItemIndex = 0;
        for (int i = 0; i < childCount; i++) {
            View itemView = contentLayout.getChildAt(i);
            if (itemView == parentView) {
                clickItemIndex = i;
                break;
            }
        }
        //删除的时候注意设置以下两个控件的显示就行了 因为添加和删除都是互斥的
        if (clickItemIndex == 0) {
            // Removing the first row makes the second one the new first, so its delete button is
            // hidden.
            DynamicAddContactLayout dynamicAddContactLayout = (DynamicAddContactLayout) contentLayout.getChildAt(clickItemIndex + 1);
            dynamicAddContactLayout.setDeleteViewVisibility(View.GONE);
        }

        if (clickItemIndex == childCount - 1) {
            // Removing the last row makes the previous one last, so it gets the add button back;
            // getChildAt gives null when no such row exists, which the check below handles.
            DynamicAddContactLayout dynamicAddContactLayout = (DynamicAddContactLayout) contentLayout.getChildAt(clickItemIndex - 1);
            if (dynamicAddContactLayout != null) {
                dynamicAddContactLayout.setAddViewVisibility(View.VISIBLE);
            }
        }
        contentLayout.removeView(parentView);
        // childCount was read before removal, so 2 means one row is left. Its delete button is
        // hidden again.
        if (childCount == 2) {
            DynamicAddContactLayout dynamicAddContactLayout = (DynamicAddContactLayout) contentLayout.getChildAt(0);
            dynamicAddContactLayout.setDeleteViewVisibility(View.GONE);
        }
    }

}
