package com.gartadex.TiendaAppSaaS.core.session

/** Identidad de referencia de la sesión: usuario-empresa y generación. */
data class SesionOrigen(val usuarioEmpresaId: Long, val generation: String?)
