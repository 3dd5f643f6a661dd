/*
 * Result codes for data operations: 1 means success, -1 means error and 0 means the data was not
 * found.
 */
package com.alnovia.ai.edge.component.knowledgebase.constants

enum class OperationStatus(val code: Int, val description: String) {
    SUCCESS(1, "Operation is successful"),
    ERROR(-1, "Operation is fail"),
    DATA_NOT_EXIST(0, "Data is not exist")
    ;
    companion object {
        /**
         * Does a linear scan over the constants and returns null for any other code, such as 2.
         */
        fun getByCode(code: Int): OperationStatus? {
            for (value in OperationStatus.values()) {
                if (value.code == code) {
                    return value
                }
            }
            return null
        }
    }
}
