/*
 * Keys for extras passed when navigating to the web page.
 */
package com.pelnoro.service.constant

object RouteKey {

    // web webview
    const val KEY_URL = "url"
    const val KEY_TOP_BAR_TITLE = "topBarTitle"

}
