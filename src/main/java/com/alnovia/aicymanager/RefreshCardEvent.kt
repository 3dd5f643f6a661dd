/*
 * Has no fields or behaviour, so an instance conveys only its type.
 */
package com.alnovia.aicymanager

class RefreshCardEvent()
