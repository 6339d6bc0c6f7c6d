package com.gartadex.TiendaAppSaaS.feature.producto.ui

/**
 * Resultado de la validación local del formulario.
 *
 * Cada mensaje de error es `null` si el campo se considera válido.
 */
data class ProductoEdicionErrores(
    val nombre: String? = null,
    val nombreFacturacion: String? = null,
    val unidad: String? = null,
    val departamento: String? = null,
    val categoria: String? = null,
    val codigoInterno: String? = null,
    val avisoMarca: String? = null,
    val avisoDescripcion: String? = null,
    val avisoUbicacion: String? = null,
    val avisoEtiquetas: String? = null
) {
    // Los avisos no cuentan como errores.
    val hayErrores: Boolean
        get() = listOf(
            nombre, nombreFacturacion, unidad, departamento, categoria, codigoInterno
        ).any { it != null }

    /**
     * Limpia cada mensaje que el formulario ya da por válido. Los errores de campos
     * aún inválidos se conservan, y nunca nace un error nuevo.
     */
    fun limpiarValidos(f: ProductoEdicionForm): ProductoEdicionErrores {
        // The fresh validation only signals which fields still fail. Its message text is never
        // copied, so a field whose reason changed keeps the earlier wording.
        val ahora = f.validar()
        // A message survives only when both the old and the new result are non-null. An old null
        // stays null even if the field now fails, so new errors appear only from a full
        // validation.
        return copy(
            nombre = nombre?.takeIf { ahora.nombre != null },
            nombreFacturacion = nombreFacturacion?.takeIf { ahora.nombreFacturacion != null },
            unidad = unidad?.takeIf { ahora.unidad != null },
            departamento = departamento?.takeIf { ahora.departamento != null },
            categoria = categoria?.takeIf { ahora.categoria != null },
            codigoInterno = codigoInterno?.takeIf { ahora.codigoInterno != null },
            avisoMarca = avisoMarca?.takeIf { ahora.avisoMarca != null },
            avisoDescripcion = avisoDescripcion?.takeIf { ahora.avisoDescripcion != null },
            avisoUbicacion = avisoUbicacion?.takeIf { ahora.avisoUbicacion != null },
            avisoEtiquetas = avisoEtiquetas?.takeIf { ahora.avisoEtiquetas != null }
        )
    }
}
