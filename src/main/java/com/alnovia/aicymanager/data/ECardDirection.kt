/*
 * Direction values for a DisplayCard; the BizCardInfo factory always picks LEFT.
 */
package com.alnovia.aicymanager.data

enum class ECardDirection {
    LEFT, RIGHT
}
