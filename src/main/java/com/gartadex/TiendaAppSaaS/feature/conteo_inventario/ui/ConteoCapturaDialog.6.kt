package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.util.Decimal

/** Dato de muestra para los previews. */
internal fun dialogoEjemplo() = CapturaDialogoState(
    productoId = 101,
    productoNombre = "Coca-Cola 600ml",
    productoSku = "BEB-0012",
    cantidadInput = "2",
    error = null,
    presentaciones = listOf(
        ConteoPresentacionUi(1, "Unidad", "und", true, Decimal("1")),
        ConteoPresentacionUi(2, "Caja", "cj", false, Decimal("12")),
        ConteoPresentacionUi(3, "Paquete", "paq", false, Decimal("6"), null, false),
    ),
    presentacionSeleccionadaId = 2,
    mostrandoCantidades = false,
    isSubmitting = false,
    presentacionAConfigurar = null,
    presentacionEditando = 1L,
    guardandoPresentacion = false,
    desactivarPendiente = false,
    errorEditor = null,
    editorNombre = "Unidad",
    editorAbreviacion = "und",
    editorFactor = Decimal("36"),
    editorOrden = 3,
    stockBodegas = listOf(
        CapturaBodegaUi(1, "Tienda principal", Decimal("24"), 2),
        CapturaBodegaUi(2, "Almacén central", Decimal("12"), 1),
    ),
    cargandoStock = false,
    errorStock = null,
    mostrarCosto = true,
    precioBase = Decimal("4.5"),
    costoPorPresentacion = mapOf(
        1L to Decimal("4.5"),
        2L to Decimal("54"),
        3L to Decimal("27"),
    ),
    verCostos = true,
    costoBase = Decimal("24"),
)

/**
 * Uses dialogoEjemplo() unchanged. The other three previews start from copies of it, so editing
 * the sample changes all four renders.
 */
@Preview(name = "Captura del inicial", widthDp = 560, heightDp = 860)
@Composable
private fun ConteoCapturaDialogPreview() {
    // No themeMode is passed here, so this uses the theme's default mode. Only the two dark
    // previews pass ThemeMode.DARK.
    TiendaAppSaaSTheme {
        // Calls the content composable directly and passes a no-op lambda for every callback, so
        // taps in the preview change nothing.
        ConteoCapturaDialogContent(
            state = dialogoEjemplo(),
            callbacks = ConteoCapturaDialogCallbacks(
                onCantidadChange = {},
                onSeleccionarPresentacion = {},
                onAlternarCostos = {},
                onGuardar = {},
                onAbrirAgregarPresentacion = {},
                onAbrirEditarPresentacion = {},
                onCerrarEditorPresentacion = {},
                onNombreChange = {},
                onAbreviacionChange = {},
                onFactorChange = {},
                onOrdenChange = {},
                onGuardarPresentacion = {},
                onCancelarDesactivar = {},
                onConfirmarDesactivar = {},
                onCerrar = {},
            ),
        )
    }
}

@Preview(name = "Captura con error oscuro", widthDp = 560, heightDp = 860)
@Composable
private fun ConteoCapturaDialogErrorOscuroPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        // copy() keeps every other sample value. Setting cantidadInput to "0" lines up with the
        // quantity error text, and the editor error is set too, so both messages appear in one
        // render.
        ConteoCapturaDialogContent(
            state = dialogoEjemplo().copy(
                error = "Ingresa una cantidad mayor a 0.",
                cantidadInput = "0",
                mostrandoCantidades = true,
                errorEditor = "El nombre es obligatorio.",
            ),
            callbacks = ConteoCapturaDialogCallbacks(
                onCantidadChange = {},
                onSeleccionarPresentacion = {},
                onAlternarCostos = {},
                onGuardar = {},
                onAbrirAgregarPresentacion = {},
                onAbrirEditarPresentacion = {},
                onCerrarEditorPresentacion = {},
                onNombreChange = {},
                onAbreviacionChange = {},
                onFactorChange = {},
                onOrdenChange = {},
                onGuardarPresentacion = {},
                onCancelarDesactivar = {},
                onConfirmarDesactivar = {},
                onCerrar = {},
            ),
        )
    }
}

/**
 * The height is 520 dp instead of 860 dp because this state has no presentations.
 */
@Preview(name = "Captura cargando datos", widthDp = 560, heightDp = 520)
@Composable
private fun ConteoCapturaDialogCargandoPreview() {
    TiendaAppSaaSTheme {
        // Empties presentaciones, sets presentacionAConfigurar to a non-null 0L and turns on
        // cargandoStock. stockBodegas still holds the two sample rows.
        ConteoCapturaDialogContent(
            state = dialogoEjemplo().copy(
                presentaciones = emptyList(),
                presentacionAConfigurar = 0L,
                cargandoStock = true,
            ),
            callbacks = ConteoCapturaDialogCallbacks(
                onCantidadChange = {},
                onSeleccionarPresentacion = {},
                onAlternarCostos = {},
                onGuardar = {},
                onAbrirAgregarPresentacion = {},
                onAbrirEditarPresentacion = {},
                onCerrarEditorPresentacion = {},
                onNombreChange = {},
                onAbreviacionChange = {},
                onFactorChange = {},
                onOrdenChange = {},
                onGuardarPresentacion = {},
                onCancelarDesactivar = {},
                onConfirmarDesactivar = {},
                onCerrar = {},
            ),
        )
    }
}

@Preview(name = "Captura sin datos oscuro", widthDp = 560, heightDp = 520)
@Composable
private fun ConteoCapturaDialogSinDatosPreview() {
    // This is the dark counterpart of the loading preview and uses the same 520 dp height.
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        // The keys of costoPorPresentacion are the presentation ids 1–3, so the list and the map
        // are emptied together. errorStock is set while cargandoStock stays false.
        ConteoCapturaDialogContent(
            state = dialogoEjemplo().copy(
                presentaciones = emptyList(),
                costoPorPresentacion = emptyMap(),
                errorStock = "No se pudo cargar el stock.",
            ),
            callbacks = ConteoCapturaDialogCallbacks(
                onCantidadChange = {},
                onSeleccionarPresentacion = {},
                onAlternarCostos = {},
                onGuardar = {},
                onAbrirAgregarPresentacion = {},
                onAbrirEditarPresentacion = {},
                onCerrarEditorPresentacion = {},
                onNombreChange = {},
                onAbreviacionChange = {},
                onFactorChange = {},
                onOrdenChange = {},
                onGuardarPresentacion = {},
                onCancelarDesactivar = {},
                onConfirmarDesactivar = {},
                onCerrar = {},
            ),
        )
    }
}
