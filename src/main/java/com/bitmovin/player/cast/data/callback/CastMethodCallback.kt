/*
 * Carries a receiver method's name and its possibly null return value back to the sender.
 */
package com.bitmovin.player.cast.data.callback

/**
 * The return value of a method called on the receiver player (result code 2).
 */
class CastMethodCallback<T>(val function: Function, val returnValue: T?) {
    class Function(val type: String)
}
