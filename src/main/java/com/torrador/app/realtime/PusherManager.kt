package com.torrador.app.realtime

/**
 * 13 characters, under the 23-character tag limit older Android versions enforce.
 */
private const val TAG = "PusherManager"
