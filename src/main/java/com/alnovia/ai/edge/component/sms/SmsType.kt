/*
 * Lists SMS categories, each with the keywords used to recognise it and the property keys of its
 * system and user prompts. getSmsType maps a model's domain answer to a category by substring
 * search. HARASS, FRAUD, CAPTCHA and OTHER have empty prompt keys, and SmsParserHelper answers
 * them without a second parse.
 */
package com.alnovia.ai.edge.component.sms

import com.alnovia.ai.edge.component.utils.LogUtils

/**
 * 短信类别
 */
enum class SmsType(val value: Array<String>, val system: String, val user: String) {
    /**
     * 短信领域
     */
    DOMAIN(arrayOf("类别"), "plugin.smsparse.prompts.domain.system", "plugin.smsparse.prompts.domain.user"),

    /**
     * 酒店信息
     */
    HOTEL(arrayOf("酒店", "宾馆", "旅馆"), "plugin.smsparse.prompts.hotel.system", "plugin.smsparse.prompts.hotel.user"),

    /**
     * 火车信息
     */
    TRAIN(arrayOf("火车", "高铁", "动车"), "plugin.smsparse.prompts.train.system", "plugin.smsparse.prompts.train.user"),

    /**
     * 航班信息
     */
    FLIGHT(
        arrayOf("航班", "航空", "飞机", "机场"), "plugin.smsparse.prompts.flight.system",
        "plugin.smsparse.prompts.flight.user"
    ),

    /**
     * 水费信息
     */
    BILL_WATER(
        arrayOf("水费", "水表", "水量"), "plugin.smsparse.prompts.bill.water.system",
        "plugin.smsparse.prompts.bill.water.user"
    ),

    /**
     * 气费信息
     */
    BILL_GAS(
        arrayOf("燃气", "煤气", "气费"), "plugin.smsparse.prompts.bill.gas.system",
        "plugin.smsparse.prompts.bill.gas.user"
    ),

    /**
     * 电费信息
     */
    BILL_POWER(
        arrayOf("电费", "电表", "电力", "电量"), "plugin.smsparse.prompts.bill.power.system",
        "plugin.smsparse.prompts.bill.power.user"
    ),

    /**
     * 快递、物流
     */
    EXPRESS(
        arrayOf("快递", "速递", "速运", "物流", "运输"), "plugin.smsparse.prompts.express.system",
        "plugin.smsparse.prompts.express.user"
    ),

    /**
     * 银行
     */
    BANK(
        arrayOf("银行", "信用卡", "金融"), "plugin.smsparse.prompts.bank.system",
        "plugin.smsparse.prompts.bank.user"
    ),

    /**
     * 运营商
     */
    OPERATOR(
        arrayOf("运营商", "话费", "流量"), "plugin.smsparse.prompts.operator.system",
        "plugin.smsparse.prompts.operator.user"
    ),

    /**
     * 骚扰信息
     */
    HARASS(arrayOf("骚扰信息"), "", ""),

    /**
     * 诈骗
     */
    FRAUD(arrayOf("诈骗"), "", ""),

    /**
     * 验证码
     */
    CAPTCHA(arrayOf("验证码"), "", ""),

    /**
     * 其他
     */
    OTHER(arrayOf("其他"), "", "");

    companion object {
        const val TAG = "SmsType"
        /**
         * Checks categories in declaration order, skipping DOMAIN, and returns the first one whose
         * keyword appears in query. For example, "类别：火车" gives TRAIN. A text holding both "快递" and
         * "银行" gives EXPRESS, because EXPRESS is declared before BANK. A null query or no match
         * returns null.
         */
        fun getSmsType(query: String?): SmsType? {
            SmsType.values().forEach { type ->
                if (type != DOMAIN) {
                    type.value.forEach { typeValue ->
                        if (query?.contains(typeValue) == true) {
                            LogUtils.d(TAG, "query.contains $typeValue. return type = $type")
                            return type
                        }
                    }
                }
            }
            return null
        }
    }
}
