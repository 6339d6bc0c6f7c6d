package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse

/**
 * Preview only. It shows the item form and the line list side by side with sample data.
 */
@Preview
@Composable
private fun CompraFormItemsPreview() {
    val item = LineaCompraItemForm(
        id = 1L,
        productoId = 1L,
        nombreProducto = "Agua Pura Salvavidas 600 ml",
        presentacionId = 2L,
        presentacionNombre = "Fardo",
        factorPresentacion = Decimal("24"),
        cantidadBonificacion = "5",
        cantidadIngresadaInput = "10",
        costoUnitarioInput = "62.5",
        subtotalTotal = 3125L,
        unidadBaseLabel = "UND",
    )

    // This line sets no cantidadBonificacion. It uses the BONIFICACION_MISMO_PRODUCTO special mode
    // with a pick presentation instead, so both kinds of row appear in the list.
    val sinBonificacion = LineaCompraItemForm(
        id = 2L,
        productoId = 3L,
        nombreProducto = "Galleta María",
        presentacionId = 4L,
        presentacionNombre = "Caja",
        factorPresentacion = Decimal("12"),
        cantidadIngresadaInput = "5",
        costoUnitarioInput = "48",
        unidadBaseLabel = "PAQ",
        modoEspecialId = "BONIFICACION_MISMO_PRODUCTO",
        presentacionPickInput = "1",
        pickPresentacionNombre = "Caja",
        pickFactorPresentacion = Decimal("12"),
    )

    val formState = CompraFormState(
        lineasCompra = listOf(item, sinBonificacion)
    )
    // Same product, presentation and inputs as the first line, so the form and the list show the
    // same entry.
    val lineaFormBonMismoProducto = LineaCompraFormState(
        productoId = 1L,
        nombreProducto = "Agua Pura Salvavidas 600 ml",
        unidadBaseLabel = "UND",
        presentacionId = 2L,
        presentacionNombre = "Fardo",
        factorPresentacion = Decimal("24"),
        cantidadIngresadaInput = "10",
        costoUnitarioInput = "62.5",
        cantidadBonificacionSugerida = "5",
        subtotalTotal = 3125L,
        costoUnitarioPick = 2.5,
        subtotalPick = 9600L,
    )
    // The id 2 entry matches presentacionId above, so the selected presentation is present in the
    // options.
    val prods = listOf(
        PresentacionProductoResponse(
            id = 2L,
            nombre = "Fardo",
            factor = Decimal("24"),
        )
    )

    // The weights 0.6 and 0.4 split the width between the form and the list.
    Row(Modifier.fillMaxSize().background(AppTheme.colorScheme.background)) {
        Column(
            modifier = Modifier.weight(0.6f).verticalScroll(rememberScrollState()).padding(Dimens.spaceExtraLarge)
        ) {
            // Empty callbacks mean interactions in the preview do nothing.
            CompraItemsTab(
                state = CompraUiState(
                    formState = formState,
                    presentacionPrincipalFormCompra = lineaFormBonMismoProducto,
                    presentacionesPrincipalFormCompra = prods,
                ),
                isDesktop = false,
                callbacks = CompraItemsCallbacks()
            )
        }
        CompraLineasListPanel(
            formState = formState,
            isDesktop = false,
            onEliminarItem = {},
            modifier = Modifier.weight(0.4f).fillMaxHeight()
        )
    }
}
