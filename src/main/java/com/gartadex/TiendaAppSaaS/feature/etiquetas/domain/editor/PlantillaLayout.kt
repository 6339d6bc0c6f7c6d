package com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor

import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.CamposEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.TamanoEtiqueta

/**
 * Diseño completo de una etiqueta para el mini-editor.
 *
 * Inmutable: cada edición devuelve un `PlantillaLayout` nuevo. Cada plantilla guarda su
 * [id]/[nombre]/[tamano] y sus [elementos].
 */
data class PlantillaLayout(
    val id: String,
    val nombre: String,
    val tamano: TamanoEtiqueta,
    val elementos: List<ElementoEtiqueta>,
    /** `true` si es una plantilla creada por el usuario. */
    val esCustom: Boolean = false,
    /** Margen de seguridad: fracción del ancho/alto que queda como inset simétrico. */
    val margen: Float = 0.02f,
) {
    /**
     * Returns the first match only; conElemento keeps at most one element per type if the list
     * already had at most one.
     */
    fun elemento(tipo: TipoElementoEtiqueta): ElementoEtiqueta? =
        elementos.firstOrNull { it.tipo == tipo }

    /** Devuelve un layout nuevo con sólo [e] sustituido (por tipo). Upsert: lo añade si no estaba. */
    fun conElemento(e: ElementoEtiqueta): PlantillaLayout {
        // Matching is by type alone, so every element of that type is replaced, and a new type is
        // appended at the end.
        val existe = elementos.any { it.tipo == e.tipo }
        return if (existe) {
            copy(elementos = elementos.map { if (it.tipo == e.tipo) e else it })
        } else {
            copy(elementos = elementos + e)
        }
    }

    /**
     * Aplica el [nuevoMargen] y ajusta cada elemento al área útil dentro de ese margen.
     */
    fun conMargen(nuevoMargen: Float): PlantillaLayout =
        copy(
            elementos = elementos.map { it.coercedEnMargen(nuevoMargen) },
            margen = nuevoMargen,
        )

    companion object {
        /**
         * Layout por defecto en composición vertical, derivado del [CamposEtiqueta]: sólo
         * aparecen los campos marcados. El usuario lo edita luego con el mini-editor.
         */
        fun porDefecto(
            campos: CamposEtiqueta,
            tamano: TamanoEtiqueta,
            id: String = "default",
            nombre: String = "Diseño",
        ): PlantillaLayout {
            // Coordinates are fractions of the label size: these insets leave availW = 0.84 and
            // availH = 0.88.
            val padX = 0.08f
            val padY = 0.06f
            val availW = 1f - 2f * padX
            val availH = 1f - 2f * padY

            val hayUnidad = campos.mostrarUnidadNombre || campos.mostrarUnidadAbreviatura
            val hNombre = if (campos.mostrarNombre) 0.16f else 0f
            val hPrecio = if (campos.mostrarPrecio) 0.18f else 0f
            val hUnidad = if (hayUnidad) 0.11f else 0f
            val hTexto = if (campos.mostrarTextoLibre) 0.14f else 0f
            // Digits and barcode are always placed. With every field shown, 0.88 − 0.71 leaves
            // 0.17, which is raised to the 0.2 floor, so the stack then reaches 0.97.
            val hDigitos = 0.12f
            // El código de barras absorbe el espacio vertical restante.
            val hBarras = (availH - hNombre - hPrecio - hUnidad - hTexto - hDigitos)
                .coerceAtLeast(0.2f)

            val elems = ArrayList<ElementoEtiqueta>()
            // y is the running top edge. Each placed element advances it, so rows stack without
            // overlap and in list order.
            var y = padY

            if (campos.mostrarNombre) {
                elems += ElementoEtiqueta(TipoElementoEtiqueta.NOMBRE, padX, y, availW, hNombre, negrita = true)
                y += hNombre
            }
            elems += ElementoEtiqueta(TipoElementoEtiqueta.BARCODE, padX, y, availW, hBarras)
            y += hBarras
            elems += ElementoEtiqueta(
                TipoElementoEtiqueta.DIGITOS, padX, y, availW, hDigitos,
                fuente = FuenteEtiqueta.MONO,
            )
            y += hDigitos
            if (campos.mostrarPrecio) {
                elems += ElementoEtiqueta(TipoElementoEtiqueta.PRECIO, padX, y, availW, hPrecio, negrita = true)
                y += hPrecio
            }
            if (hayUnidad) {
                // Nombre de unidad a la izquierda y abreviatura a la derecha, lado a lado (misma
                // fila) si están los dos; si sólo uno, ocupa todo el ancho.
                if (campos.mostrarUnidadNombre && campos.mostrarUnidadAbreviatura) {
                    // 60% name, 3% gap, 37% abbreviation, which is 0.504, 0.0252 and 0.3108 of the
                    // label width.
                    val wNombre = availW * 0.60f
                    val gap = availW * 0.03f
                    val wAbrev = availW - wNombre - gap
                    elems += ElementoEtiqueta(
                        TipoElementoEtiqueta.UNIDAD_NOMBRE, padX, y, wNombre, hUnidad,
                    )
                    elems += ElementoEtiqueta(
                        TipoElementoEtiqueta.UNIDAD_ABREV, padX + wNombre + gap, y, wAbrev, hUnidad,
                        fuente = FuenteEtiqueta.MONO,
                    )
                } else if (campos.mostrarUnidadNombre) {
                    elems += ElementoEtiqueta(
                        TipoElementoEtiqueta.UNIDAD_NOMBRE, padX, y, availW, hUnidad,
                    )
                } else {
                    elems += ElementoEtiqueta(
                        TipoElementoEtiqueta.UNIDAD_ABREV, padX, y, availW, hUnidad,
                        fuente = FuenteEtiqueta.MONO,
                    )
                }
                y += hUnidad
            }
            // This is the last row, so y is not advanced afterwards.
            if (campos.mostrarTextoLibre) {
                elems += ElementoEtiqueta(TipoElementoEtiqueta.TEXTO_LIBRE, padX, y, availW, hTexto)
            }

            // margen keeps its 0.02 default, separate from padX and padY.
            return PlantillaLayout(id = id, nombre = nombre, tamano = tamano, elementos = elems)
        }
    }
}
