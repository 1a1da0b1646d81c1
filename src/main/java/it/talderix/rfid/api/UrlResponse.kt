package it.talderix.rfid.api

/** The tag server's answer: the page of a known tag, or the message for a refused one. */
data class UrlResponse(val url: String?, val message: String?)
