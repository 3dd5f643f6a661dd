package com.alnovia.aicymanager.lib

data class UserInfo(
    val name: String
)
