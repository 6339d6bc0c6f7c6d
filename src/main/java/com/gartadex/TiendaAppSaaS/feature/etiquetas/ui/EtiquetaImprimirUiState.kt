package com.gartadex.TiendaAppSaaS.feature.etiquetas.ui

import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.CamposEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.DestinoImpresion
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EstiloGuiaCorte
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EtiquetaLayout
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EtiquetaLayoutCalculadora
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.PlantillaEtiquetaGuardada
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.TamanoEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.TamanoHoja
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.PlantillaLayout

data class EtiquetaImprimirUiState(
    val destino: DestinoImpresion = DestinoImpresion.HOJA,

    // Modo hoja — preset + custom, más tamaño de hoja.
    val tamanoHoja: TamanoHoja = TamanoHoja.CARTA,
    val presetSeleccionado: TamanoEtiqueta = TamanoEtiqueta.DOS_POR_UNO,
    val usarCustom: Boolean = false,
    val anchoCustom: String = "50",
    val altoCustom: String = "25",

    val campos: CamposEtiqueta = CamposEtiqueta(),

    val textoLibre: String = "",
    val cantidad: String = "1",

    // Plantilla seleccionada (id).
    val plantillaId: String? = "completa",
    val guiasCorte: Boolean = true,
    val estiloGuia: EstiloGuiaCorte = EstiloGuiaCorte.LINEAS,
    // Toggle de preview de la hoja.
    val verPreviewHoja: Boolean = false,

    // Diseño visual de la etiqueta. null = plantilla por defecto generada desde
    // los switches `campos`.
    val diseno: PlantillaLayout? = null,

    // UUID del diseño guardado seleccionado; con él se busca su nombre en
    // `disenosGuardados`.
    val disenoGuardadoUuid: String? = null,

    // Diseños guardados del tenant.
    val disenosGuardados: List<PlantillaEtiquetaGuardada> = emptyList(),
    val cargandoDisenos: Boolean = false,
    val errorDisenos: String? = null,
    val guardandoDiseno: Boolean = false,
    val disenoGuardadoToken: Int = 0,
    // Error al guardar el diseño.
    val errorGuardarDiseno: String? = null,

    // Estado de la etiquetadora conectada.
    val verificandoEtiquetadora: Boolean = false,
    // null = todavía sin resultado; true/false = resultado.
    val etiquetadoraConectada: Boolean? = null,
    val etiquetadoraModelo: String? = null,

    val estado: EstadoEtiqueta = EstadoEtiqueta.Idle,
) {
    val presetsDisponibles: List<TamanoEtiqueta> get() = TamanoEtiqueta.PRESETS

    val tamanoEtiqueta: TamanoEtiqueta
        get() = if (usarCustom) {
            // A custom size is used only when both fields parse to a number above zero; "abc", "0"
            // or "-3" silently fall back to the selected preset, so the label size is never zero.
            val w = anchoCustom.toDoubleOrNull() ?: 0.0
            val h = altoCustom.toDoubleOrNull() ?: 0.0
            if (w > 0 && h > 0) TamanoEtiqueta.personalizado(w, h)
            else presetSeleccionado
        } else presetSeleccionado

    /**
     * Clamped to 1..999, so "0" gives 1, "5000" gives 999, and an empty or non-numeric field gives
     * 1.
     */
    val cantidadInt: Int get() = cantidad.toIntOrNull()?.coerceIn(1, 999) ?: 1

    /** Layout efectivo del diseño de la etiqueta. Usa el diseño custom o una
     * plantilla por defecto generada desde los switches de campos, siempre con
     * el tamaño de etiqueta actual. */
    val layoutEfectivo: PlantillaLayout
        get() {
            // A custom design keeps its elements but always takes the current label size, so
            // changing the size never leaves the design on the old dimensions.
            return diseno?.copy(
                tamano = tamanoEtiqueta,
            ) ?: PlantillaLayout.porDefecto(
                campos = campos,
                tamano = tamanoEtiqueta,
            )
        }

    /** True cuando hay un diseño explícito. */
    val tieneDisenoCustom: Boolean get() = diseno != null

    /**
     * Recomputed on every read from the effective label size and the clamped quantity.
     */
    val layout: EtiquetaLayout
        get() = EtiquetaLayoutCalculadora.calcular(
            hoja = tamanoHoja,
            etiqueta = tamanoEtiqueta,
            cantidad = cantidadInt,
        )

    /**
     * Uses the same both-above-zero rule as tamanoEtiqueta. It is true whenever custom sizing is
     * off, even if the custom fields hold text.
     */
    val customValido: Boolean
        get() = !usarCustom || (
            (anchoCustom.toDoubleOrNull() ?: 0.0) > 0 &&
            (altoCustom.toDoubleOrNull() ?: 0.0) > 0
        )

    val trabajando: Boolean get() = estado is EstadoEtiqueta.Trabajando

    /** Nombre del diseño guardado seleccionado (vacío si no hay ninguno con
     * ese UUID en la lista). */
    val nombreDisenoGuardado: String
        get() = disenosGuardados.firstOrNull { it.uuid == disenoGuardadoUuid }
            ?.nombre.orEmpty()
}
