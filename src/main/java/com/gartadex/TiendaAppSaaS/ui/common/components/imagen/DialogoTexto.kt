package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

/** Borrador del diálogo de texto. */
private data class DialogoTexto(val id: Long?, val borrador: String)
