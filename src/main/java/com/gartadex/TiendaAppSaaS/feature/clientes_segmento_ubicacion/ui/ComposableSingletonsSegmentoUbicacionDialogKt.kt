/*
 * Holds ready-made composable lambdas as object fields so each is built once and reused. Several
 * are row-scoped and draw one AppText label for dialog buttons. Two render
 * SegmentoUbicacionDialogContent with fixed sample state. No field holds mutable state or depends
 * on another.
 */
package com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Shared composable lambdas for the buttons and previews of SegmentoUbicacionDialog.
internal object ComposableSingletonsSegmentoUbicacionDialogKt {
    /**
     * Three fields show "Cancelar" as separate values, so changing one leaves the others as they
     * are.
     */
    internal val `lambda$-906663976`: @Composable RowScope.() -> Unit = {
        AppText("Cancelar")
    }

    internal val `lambda$234064616`: @Composable RowScope.() -> Unit = {
        AppText("Confirmar")
    }

    internal val `lambda$616338504`: @Composable RowScope.() -> Unit = {
        AppText("Cancelar")
    }

    internal val `lambda$-1281884328`: @Composable RowScope.() -> Unit = {
        AppText("Aceptar")
    }

    internal val `lambda$612615876`: @Composable RowScope.() -> Unit = {
        AppText("Cancelar")
    }

    /**
     * Selects the second sample segment, so segmentosEjemplo() must return at least two items; all
     * permissions are on and callbacks do nothing.
     */
    internal val `lambda$753001378`: @Composable () -> Unit = {
        SegmentoUbicacionDialogContent(
            uiState = SegmentoUbicacionUiState(
                segmentos = segmentosEjemplo(),
                isLoading = false,
                selectedSegmento = segmentosEjemplo()[1]
            ),
            permisos = SegmentoPermisos(actualizar = true, eliminar = true, verMapa = true),
            acciones = SegmentoAcciones(),
            onDismiss = {},
            onCrear = {}
        )
    }

    /**
     * Opens the CREAR overlay with the field error already set, showing how an invalid latitude
     * looks.
     */
    internal val `lambda$1683381594`: @Composable () -> Unit = {
        SegmentoUbicacionDialogContent(
            uiState = SegmentoUbicacionUiState(
                isLoading = false,
                formState = SegmentoFormState(
                    nombre = "Zona 5",
                    lat = "200",  // error forzado
                    colorHex = "#E53935",
                    latError = "Latitud fuera de rango (-90 a 90)",
                ),
                overlay = SegmentoOverlay.CREAR
            ),
            permisos = SegmentoPermisos(actualizar = true, eliminar = true, verMapa = true),
            acciones = SegmentoAcciones(),
            onDismiss = {},
            onCrear = {}
        )
    }
}
