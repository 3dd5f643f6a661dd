package com.meizu.common.alphame;

parcelable Args;
