package com.pelnoro.service.home

/**
 * 主页model
 */

object MainModel {

}
