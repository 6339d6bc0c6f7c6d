package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
private fun CeldaRevisionContenido(
    contenido: @Composable () -> Unit,
) {
    contenido()
}

// Opciones "Sí"/"No" de la pregunta sobre control de stock en el paso de importar.
@Composable
private fun RowScope.PasoImportarOpciones(state: ImportacionCatalogoUiState, vm: ImportacionCatalogoViewModel, inicial: Boolean) {
    // Both options read one flag, so exactly one appears selected.
    Opcion(
        "Sí",
        "El sistema descuenta en cada venta.",
        state.controlaStock,
        onClick = { vm.controlarStock(true) },
    )
    Opcion(
        "No",
        if (inicial) "Se venden sin llevar existencias. Los que traen existencia igual controlan stock."
        else "Se venden sin llevar existencias.",
        !state.controlaStock,
        onClick = { vm.controlarStock(false) },
    )
}
