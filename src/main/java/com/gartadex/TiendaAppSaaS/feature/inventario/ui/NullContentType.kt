package com.gartadex.TiendaAppSaaS.feature.inventario.ui

/** contentType por defecto de LazyColumn: null para cualquier ítem. */
private val NullContentType: (Any?) -> Any? = { null }
