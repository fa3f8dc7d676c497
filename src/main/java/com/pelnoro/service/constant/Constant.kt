/*
 * Shared intent-extra key and request codes, each offset from 11000 so the codes stay distinct.
 */
package com.pelnoro.service.constant

object Constant {
    const val INTENT_EXTRA_KEY_QR_SCAN = "qr_scan_result" // 扫描获得的数据
    /**
     * The codes run from 11001 to 11006; for example, TAKE_PHOTO is 11000 + 6.
     */
    const val REQ_BAR_CODE = 11000 + 1
    const val REQ_QR_CODE = 11000 + 2
    const val REQ_PERM_CAMERA = 11000 + 3
    const val ALBUM_PERMISSIONS_REQUEST_CODE = 11000 + 4 // 相册权限
    const val CHOOSE_PHOTO =  11000 + 5//相册
    const val TAKE_PHOTO = 11000 + 6  // 拍照
}
