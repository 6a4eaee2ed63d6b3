/*
 * Shows the service tab, a layout with three rows that each open their own screen: contact us,
 * software policy and about.
 */
package com.tordario.keithwang.logistics.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tordario.keithwang.logistics.R;

public class ServiceFragment extends Fragment implements View.OnClickListener{
  private View contactUsLayout;
  private View policyLayout;
  private View aboutSoftLayout;

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    View view = inflater.inflate(R.layout.fragment_service, container, false);
    contactUsLayout = view.findViewById(R.id.contact_us_layout);
    policyLayout = view.findViewById(R.id.policy_software);
    aboutSoftLayout = view.findViewById(R.id.about_software);
    contactUsLayout.setOnClickListener(this);
    policyLayout.setOnClickListener(this);
    aboutSoftLayout.setOnClickListener(this);
    return view;
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.contact_us_layout:
        startToActivity(ContactUsActivity.class);
        break;
      case R.id.policy_software:
        startToActivity(SoftPolicyActivity.class);
        break;
      case R.id.about_software:
        startToActivity(AboutSoftActivity.class);
        break;
    }
  }

  /**
   * Builds an explicit Intent from the fragment's context; getContext() is null while the fragment
   * is detached, so this must run only while it is attached.
   */
  public void startToActivity(Class<?> clazz) {
    Intent intent = new Intent(getContext(), clazz);
    startActivity(intent);
  }
}
