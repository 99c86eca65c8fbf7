package com.pay.nft.paytypelibrary.base;

import androidx.core.content.FileProvider;

// 通过content Uri向相机应用共享拍照文件
public class CashierFileProvider extends FileProvider {
}
