package com.gartadex.TiendaAppSaaS.core.imagen

/** Alineación tipográfica del bloque de texto. */
enum class AlineacionTexto { IZQUIERDA, CENTRO, DERECHA }
