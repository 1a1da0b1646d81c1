package it.talderix.rfid.activities

/** The news page: a web page screen on the title and address that the drawer's News entry sends. */
class NewsActivity : WebviewActivity()
