package com.gartadex.TiendaAppSaaS.feature.etiquetas.ui

import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.DestinoImpresion
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EstiloGuiaCorte
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.PlantillaEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.PlantillaEtiquetaGuardada
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.TamanoEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.TamanoHoja
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.PlantillaLayout

/**
 * Todos los callbacks que la pantalla de etiquetas puede disparar.
 */
data class EtiquetaImprimirAcciones(
    val setDestino: (DestinoImpresion) -> Unit = {},
    val aplicarPlantilla: (PlantillaEtiqueta) -> Unit = {},
    val cargarDisenoGuardado: (PlantillaEtiquetaGuardada) -> Unit = {},
    val activarDisenoCustom: () -> Unit = {},
    val recargarDisenos: () -> Unit = {},
    val setMostrarNombre: (Boolean) -> Unit = {},
    val setMostrarPrecio: (Boolean) -> Unit = {},
    val setMostrarUnidadNombre: (Boolean) -> Unit = {},
    val setMostrarUnidadAbreviatura: (Boolean) -> Unit = {},
    val setMostrarTextoLibre: (Boolean) -> Unit = {},
    val setTextoLibre: (String) -> Unit = {},
    val seleccionarPreset: (TamanoEtiqueta) -> Unit = {},
    val activarCustom: (Boolean) -> Unit = {},
    val setAnchoCustom: (String) -> Unit = {},
    val setAltoCustom: (String) -> Unit = {},
    val setTamanoHoja: (TamanoHoja) -> Unit = {},
    val setGuiasCorte: (Boolean) -> Unit = {},
    val setEstiloGuia: (EstiloGuiaCorte) -> Unit = {},
    val setVerPreviewHoja: (Boolean) -> Unit = {},
    val setCantidad: (String) -> Unit = {},
    val setLayout: (PlantillaLayout) -> Unit = {},
    val guardarDiseno: (String) -> Unit = {},
    val limpiarErrorGuardarDiseno: () -> Unit = {},
    /** Opcional; null cuando no hay acción para la falta de permiso de guardado. */
    val sinPermisoGuardar: (() -> Unit)? = null,
    val imprimir: () -> Unit = {},
)
