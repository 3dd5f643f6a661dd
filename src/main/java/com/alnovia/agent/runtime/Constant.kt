/*
 * Groups the runtime's shared constants into nested objects: table names, states, result codes,
 * chat roles, content types, request modes and failure codes. Every entry is a const val, so its
 * value is inlined at each use and callers must be rebuilt when a value changes. The numeric sets
 * sit in separate namespaces and overlap, so a raw Int can only be read against the object it came
 * from. For example, 3 is Transfer.FAIL, Code.Chat.TRANSFER_FAIL and FailCode.CONNECT_ERROR, and
 * -1 is Chat.DELETE, LikeCode.UN_LIKE, FailCode.UNKNOW and ID.LAST.
 */
package com.alnovia.agent.runtime

object Constant {
    /**
     * Table names are lower-case underscore strings, and no two keys share a value.
     */
    object Table {
        const val PLUGIN = "plugin"
        const val AGENT = "agent"
        const val ABILITY = "ability"
        const val MODERATE = "moderate"
        const val CHAT = "chat"
        const val CHAT_REQUEST = "chat_request"
        const val CHAT_REPLY = "chat_reply"
        const val CHAT_HISTORY = "chat_history"
        const val AGENT_CONTACT_PLUGIN = "agent_contact_plugin"
        const val PLUGIN_CONTACT_ABILITY = "plugin_contact_ability"
        const val AGENT_CONFIG = "agent_config"
    }

    object Type {
        const val Ability = "Ability"
    }

    object State {
        /**
         * Transfer states run 0 to 4 with READY lowest and the end states SUCCESS, FAIL and CANCEL
         * at 2 and above, so READY < ING < any end state holds numerically.
         */
        object Transfer {
            const val READY = 0
            const val ING = 1
            const val SUCCESS = 2
            const val FAIL = 3
            const val CANCEL = 4
        }

        /**
         * The two live chat states are 0 and 1 while DELETE and INVALID are negative, so a test of
         * value >= 0 keeps only unread and read entries.
         */
        object Chat {
            const val DELETE: Int = -1
            const val UN_READ: Int = 0
            const val READ: Int = 1
            const val INVALID: Int = -2
        }
    }


    /**
     * Like codes are symmetric around NORMAL at 0, so negating LIKE gives UN_LIKE.
     */
    object LikeCode {
        const val LIKE = 1
        const val NORMAL = 0
        const val UN_LIKE = -1
    }

    object Agent{
        object Scope{
            const val PRIVATE :Int = 0
            const val PUBLIC:Int = 1
        }

        object State{
            const val OFF:Int = 0
            const val RUNNING:Int = 1
        }

        /**
         * Language codes start at 1, and 0 is assigned to no language here.
         */
        object Language{
            const val CHINESE:Int = 1
            const val ENGLISH:Int = 2
        }

    }

    /**
     * FAIL and SUCCESS take the Int minimum and maximum, so they cannot collide with the nested
     * Chat codes (1 to 17) or Plugin codes (71 to 77).
     */
    object Code {
        //失败
        const val FAIL = Integer.MIN_VALUE
        //成功
        const val SUCCESS = Integer.MAX_VALUE

        /**
         * Chat codes are not contiguous: 11, 12 and 14 are not assigned, so a when over these
         * values needs an else branch.
         */
        object Chat {
            const val REPLY = 1
            const val SENDING = 2
            const val TRANSFER_FAIL = 3
            const val SEND_SUCCESS = 4
            const val SEND_CANCEL = 5
            const val REPLY_CANCEL = 6
            const val SEND_READY = 7
            const val PERMISSION_REQUEST_FAIL = 8
            const val PERMISSION_REQUEST_SUCCESS = 9
            const val PERMISSION_CLOSE_FAIL = 10
            const val LOAD_HISTORY = 13
            const val PERMISSION_CHECK_FAIL = 15
            const val OVER = 16
            const val PERMISSION_CHANGE = 17
        }

        /**
         * Plugin codes fill 71 to 77 with fail and success pairs for execute, register and
         * unregister, and EXECUTE_CANCEL at 75.
         */
        object Plugin {
            const val EXECUTE_FAIL = 71
            const val EXECUTE_SUCCESS = 72
            const val REGISTER_FAIL = 73
            const val REGISTER_SUCCESS = 74
            const val EXECUTE_CANCEL = 75
            const val UNREGISTER_FAIL = 76
            const val UNREGISTER_SUCCESS = 77
        }
    }

    /**
     * Role labels for stored messages, with REQUEST_ROLE for the user side and REPLY_ROLE for the
     * assistant side.
     */
    const val REQUEST_ROLE = "user"
    const val REPLY_ROLE = "assistant"

    const val EMPTY_CONTENT = ""

    object ContentType {
        const val text = "text"
        const val objectString = "object_string"
    }

    /**
     * CHAT_NO_HISTORY is its own mode value rather than a flag combined with CHAT.
     */
    object RequestMode {
        const val CHAT = 0
        const val COMPLETION = 1
        const val CHAT_NO_HISTORY = 2
    }

    /**
     * Chat type strings are case-sensitive and mixed: Unknow is capitalised while the others are
     * lower case, so comparisons must use the exact text.
     */
    object ChatType {
        const val Unknow = "Unknow"
        const val Normal = "normal"
        const val Violation_Input = "violation_input"
        const val Violation_Out = "violation_out"
    }

    /**
     * Failure codes come from several bands: negative ability rejections, 3, 500, 4000 to 4304,
     * 5000, 9999, 10000 to 10010, the 1983xx codes, 113001/113002 and nine-digit codes. No value
     * repeats inside this object.
     */
    object FailCode {
        //未知错误
        const val UNKNOW = -1

        //网络错误
        const val NET_ERROR = 10001

        //取消
        const val CANCEL = 10002

        //权限
        const val ABILITY_PERMISSION_CHECK = 10000

        const val ABILITY_PERMISSION_REJECT = -11001

        /**
         * REJECT_OPEN_ABILITY and REJECT_AUTH_ABILITY share their names with RequestType, but here
         * they are -11002 and -11003 instead of 100001 and 100002, so the two sets are not
         * interchangeable.
         */
        const val REJECT_OPEN_ABILITY = -11002

        const val REJECT_AUTH_ABILITY = -11003

        const val CHAT_ERROR = 500

        /**
         * Request errors run 4000 to 4016 in order, then 4100 to 4102, 4200 and 4300 to 4304.
         */
        const val PARAM_ERROR = 4000

        const val CHAT_ID_ERROR= 4001

        const val CONVERSATION_ID_ERROR= 4002

        const val META_OVER = 4003

        const val ADDITIONAL_OVER = 4004

        const val INVALID_MESSAGE = 4005

        const val INVALID_BOT = 4006

        const val STREAM_ERROR = 4007

        const val BOT_OVER = 4008

        const val SERVER_LIMIT = 4009

        const val PROMPT_TOKEN_OVER = 4010

        const val COZE_TOKEN_OVER = 4011

        const val INVALID_MODEL = 4012

        const val MODEL_LIMIT = 4013

        const val BOT_CAN_NOT_REPLY = 4014

        const val BOT_NOT_PUBLISH_API = 4015

        const val CHAT_RUNNING = 4016

        const val CHECK_EXCEPTION = 4102

        const val PERMISSION_RESOURCE = 4101

        const val RESOURCE_NOT_FOUND = 4200

        const val UP_FILE_EMPTY = 4300

        const val UP_FILE_OVER_1 = 4301

        const val UP_FILE_OVER_SIZE = 4302

        const val UP_FILE_NOT_SUPPORT = 4303

        const val FILE_INVALID = 4304

        const val CONNECT_ERROR = 3

        const val INVALID_TOKEN = 4100

        const val SERVER_ERROR = 5000

        const val ABILITY_FAIL = 10008

        //需要用户授权
        const val ABILITY_NOT_AUTH = 10010

        //能力未开启
        const val ABILITY_NOT_ENABLE = 10009

        /**
         * RUNTIME at 9999 and the MODE_RATE codes at 10006 and 10007 sit next to the ability codes
         * 10008 to 10010.
         */
        const val RUNTIME = 9999

        const val MODE_RATE_FIRST = 10006

        const val MODE_RATE = 10007


        /**
         * Codes 198301 to 198320 form one band, listed here out of numeric order.
         */
        const val SIGN_ERROR = 198303

        const val SIGN_OUT = 198309

        const val TOKEN_EMPTY = 198301

        const val TOKEN_INVALID = 198302


        const val AGENT_DELISTING = 198304

        const val CONVERSATION_ID_INVALID = 198310

        const val REQUEST_NOT_PUBLISH_AGENT = 198314

        const val DELETION_PERMISSION_AGENT = 198319

        const val DELETION_PARAM = 113001

        const val ILLEGAL_PARAM = 113002

        /**
         * The nine-digit codes are above every other band but still fit in an Int, whose maximum
         * is 2147483647.
         */
        const val PAT_ERROR = 700012006

        const val REQUEST_PARAM_ERROR = 708232001

        const val TOKEN_PERMISSION = 708232003

        const val SERVER_INTERNAL_ERROR = 708230702

        /**
         * 敏感操作频率
         */
        const val FREQUENT_OPERATION = 198305
        /**
         * 敏感信息安全审核
         */
        const val SENSITIVE_INFORMATION = 198320

        const val SENSITIVE_INFORMATION_BOLCK = 1983201
        /**
         * api令牌的频率限制
         */
        const val API_FREQ_LIMIT = 710005002

    }


    object RequestType{
        /**
         * Request type values 100001 and 100002 match no FailCode value.
         */
        const val REJECT_OPEN_ABILITY:Int = 100001
        const val REJECT_AUTH_ABILITY:Int = 100002
    }


    /**
     * Both sentinels sit at or below zero (INVALID 0, LAST -1), so value <= 0 catches either one.
     */
    object ID {
        const val INVALID = 0
        const val LAST = -1
    }

    /**
     * Event kinds run 0 to 3, and the numbers do not follow event order, since CREATE is 3 while
     * MESSAGE is 0.
     */
    object MessageEvent {
        const val MESSAGE = 0
        const val MESSAGE_END = 1
        const val MESSAGE_REPLACE = 2
        const val CREATE = 3
    }
}
