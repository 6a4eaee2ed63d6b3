/*
 * Compound view that fills four text views (phone, QQ, WeChat, address) from a fixed contact-info
 * layout, each with a label prefix. The three setValue overloads take loose strings, a ContactPo
 * or a Contact. The ContactPo and Contact overloads join every tel/name pair into one phone line.
 * initView must run after inflation, because it looks the children up by id.
 */
package com.tordario.keithwang.logistics.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordario.keithwang.logistics.R;
import com.tordario.keithwang.logistics.data.Contact;
import com.tordario.keithwang.logistics.data.ContactPo;
import com.tordario.keithwang.logistics.data.UserInfo;
import com.tordario.keithwang.logistics.utils.CollectionUtils;

public class ContactLayout extends LinearLayout
{
    private TextView phoneTextView;
    private TextView qqTextView;
    private TextView weixinTextView;
    private TextView addressTextView;

    public ContactLayout(Context context)
    {
        super(context);
        // Inflating with this as root attaches the layout as a child, so the returned view is this
        // layout and initView searches its children.
        View view = inflate(context, R.layout.content_contact_info, this);
        initView(view);
    }


    public ContactLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        View view = inflate(context, R.layout.content_contact_info, this);
        initView(view);
    }

    private void initView(View view)
    {
        phoneTextView = view.findViewById(R.id.txt_phone);
        qqTextView = view.findViewById(R.id.txt_qq);
        weixinTextView = view.findViewById(R.id.txt_weixin);
        addressTextView = view.findViewById(R.id.txt_address);
    }

    /**
     * For example, phone "123" and name "Li" give the label followed by "123(Li)". A null argument
     * is concatenated as the text "null".
     */
    public void setValue(String phone, String userName, String qq, String weixin, String address)
    {
        phoneTextView.setText("电话:" + phone + "(" + userName + ")");
        qqTextView.setText("QQ:" + qq);
        weixinTextView.setText("微信:" + weixin);
        addressTextView.setText("地址:" + address);
    }

    /**
     * A null contact leaves all four views unchanged. With two users the phone text is label +
     * tel1(name1) + newline + padding + tel2(name2). With an empty user list only the label
     * remains.
     */
    public void setValue(ContactPo contact) {
        StringBuilder phoneNameSb = new StringBuilder();
        phoneNameSb.append("电话:");
        if (contact != null ) {
            int length = contact.getUserList().size();
            for (int i = 0; i < length; i++) {
                UserInfo userInfo = contact.getUserList().get(i);
                phoneNameSb.append(userInfo.getTel()).append("(");
                phoneNameSb.append(userInfo.getUserName()).append(")");
                // The separator is skipped after the last entry, so the text ends on a closing
                // parenthesis.
                if (i < length - 1) {
                    // The spaces after the newline indent each further number under the first one.
                    phoneNameSb.append("\n         ");
                }
            }
            phoneTextView.setText(phoneNameSb.toString());
            qqTextView.setText("QQ:" + contact.getQQ());
            weixinTextView.setText("微信:" + contact.getWechat());
            addressTextView.setText("地址:" + contact.getAddress());
        }
    }


    /**
     * Works like the ContactPo overload, but the list is first checked with
     * CollectionUtils.isEmpty. When that check reports empty, the phone view shows only the label
     * while QQ, WeChat and address are still set.
     */
    public void setValue(Contact contact)
    {
        StringBuilder phoneNameSb = new StringBuilder();
        phoneNameSb.append("电话:");
        if (contact != null )
        {
            if (!CollectionUtils.isEmpty(contact.getList())) {
                int length = contact.getList().size();
                for (int i = 0; i < length; i++) {
                    Contact.TelName telName = contact.getList().get(i);
                    phoneNameSb.append(telName.getTel()).append("(");
                    phoneNameSb.append(telName.getName()).append(")");
                    if (i < length - 1) {
                        phoneNameSb.append("\n         ");
                    }
                }
            }
            // This runs whether or not the loop ran, so the phone view is always reset for a
            // non-null contact.
            phoneTextView.setText(phoneNameSb.toString());
            qqTextView.setText("QQ:" + contact.getQq());
            weixinTextView.setText("微信:" + contact.getWechat());
            addressTextView.setText("地址:" + contact.getAddress());
        }
    }
}
