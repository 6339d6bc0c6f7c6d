package com.gartadex.TiendaAppSaaS.feature.compra.ui

/**
 * Plain class, not data: instances compare by reference and have no copy(), so changing a field
 * means rebuilding the context with all arguments.
 */
internal class AjusteEditorContexto(
    val form: CompraFormState,
    val esEdicion: Boolean,
    val conProductos: Boolean,
    val requiereNota: Boolean,
    val compraAplicada: Boolean = false,
    val permitirReintegro: Boolean = false,
    /** Tope del ajuste en centavos. `null` = sin tope. */
    val topeAjusteCents: Long? = null,
    /** Fuentes posibles del reintegro (id, etiqueta). */
    val fuentesReintegro: List<Pair<Long, String>> = emptyList(),
    val guardando: Boolean = false,
    val error: String? = null,
    /** Sugerencia del monto (en centavos); por defecto no sugiere nada. */
    val sugerirMonto: (String, String) -> Long? = { _, _ -> null }
)
