/*
 * Declares an empty generic class with no members, constructor parameters or body.
 */
package com.alnovia.aicymanager.lib

class Result<T>
