package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

/** Iniciales del avatar de un producto: la primera letra de sus dos primeras palabras ("?" sin nombre). */
fun inicialesProducto(nombre: String): String =
    nombre.split(" ").filter { it.isNotBlank() }
        .take(2).joinToString("") { it.first().uppercase() }
        .ifBlank { "?" }
