/*
 * Stateless ViewModel, used only as PrivacySettingActivity's BaseActivity type argument.
 */
package com.alnovia.aicymanager.policy

import androidx.lifecycle.ViewModel

class PrivacySettingViewModel : ViewModel()
