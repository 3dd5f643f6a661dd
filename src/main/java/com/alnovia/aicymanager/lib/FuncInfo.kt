/*
 * Holds one function call; only operateType is mutable, while parameters and response default to
 * null.
 */
package com.alnovia.aicymanager.lib

data class FuncInfo(
    val abilitySign: String,              //AI执行对象
    var operateType: String? = null, //AI执行动作
    val parameters: HashMap<String, Any?>? = null,  //执行输入参数
    val response: HashMap<String, Any?>? = null
)
