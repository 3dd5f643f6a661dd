/*
 * Integer error codes: -1 for unknown, 500 for system error, and codes for a missing token, an
 * invalid token or an invalid conversation_id.
 */
package com.alnovia.agentapi.common

object ErrorCode {
    /**
     * 未知
     * */
    const val UNKNOW = -1

    /**
     * 系统错误
     */
    const val SYSTEM_ERROR = 500

    /**
     * token缺失
     */
    const val TOKEN_EMPTY = 198301

    /**
     * token无效
     * */
    const val TOKEN_INVALID = 198302

    /**
     * conversation_id无效
     * */
    const val CONVERSATION_ID_INVALID = 198310

}
