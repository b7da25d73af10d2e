/*
 * Unchecked exception that the HTTP helpers throw with a status-code message.
 */
package com.rennofen.app.core

class ParseException(message: String) : RuntimeException(message)
