package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

/** Borrador del diálogo de texto. */
internal data class DialogoTexto(val id: Long?, val borrador: String)
