package com.gartadex.TiendaAppSaaS.core.imagen

/** Alineación tipográfica del bloque de texto. */
enum class AlineacionTexto(val etiqueta: String) { IZQUIERDA("a la izquierda"), CENTRO("al centro"), DERECHA("a la derecha") }
