package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.confirmarConCtrlS
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.TransProductoUi
import com.gartadex.TiendaAppSaaS.feature.transferencia.model.TransferenciaPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard

@Composable
fun TransferenciaFormPanel(
    state: TransferenciasUiState,
    aritmetica: AritmeticaDecimal?,
    callbacks: TransferenciaFormCallbacks,
    modifier: Modifier = Modifier,
) {
    val form = state.form
    val bloqueado = state.isSubmitting
    // Starts at 0 and resets to 0 whenever this panel leaves the composition.
    val tab = remember { mutableStateOf(0) }
    val buscando = state.panelMode == TransferenciaPanelMode.SELECCION_PRODUCTO

    // Pasar a la pestaña 1 al entrar en la selección de productos.
    LaunchedEffect(buscando) {
        // Leaving the selection does not switch back; the tab stays where it is.
        if (buscando) tab.value = 1
    }

    // Rebuilt whenever form or callbacks change, so saving never uses an outdated form.
    val guardar: () -> Unit = remember(form, callbacks) {
        { guardarTransferencia(form, callbacks, tab) }
    }

    // Ctrl+S guarda, salvo mientras hay un envío en curso.
    val onConfirm: () -> Unit = remember(bloqueado, guardar) { { if (!bloqueado) guardar() } }

    Row(
        modifier = modifier.confirmarConCtrlS(onConfirm),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
        verticalAlignment = Alignment.Top,
    ) {
        // Weights 0.6 and 0.4 split the width left after spacing, 60/40.
        AppElevatedCard(
            modifier = Modifier
                .weight(0.6f)
                .fillMaxHeight(),
        ) {
            contenidoIzquierdo(bloqueado, callbacks, form, state, guardar, tab, aritmetica, this)
        }
        AppElevatedCard(
            modifier = Modifier
                .weight(0.4f)
                .fillMaxHeight(),
        ) {
            contenidoDerecho(buscando, state, callbacks, form, aritmetica, bloqueado, this)
        }
    }
}

// ── Datos de ejemplo para los previews ──────────────────────────────────────

private val bodegasEjemplo = listOf(
    BodegaResumenResponse(idBodega = 1L, codigo = "BOD-01", nombre = "Tienda principal", tipo = "SALA_VENTAS", puedeRecibir = true, puedeDespachar = true),
    BodegaResumenResponse(idBodega = 2L, codigo = "BOD-02", nombre = "Almacén central", tipo = "ALMACEN", puedeDespachar = true),
)

/**
 * Preview only: it goes through Double, so results may be inexact, and redondear ignores escala.
 */
private val aritmeticaPreview = object : AritmeticaDecimal {
    override fun multiplicar(a: Decimal, b: Decimal) = Decimal((a.toString().toDouble() * b.toString().toDouble()).toString())
    override fun dividir(a: Decimal, b: Decimal, escala: Int) = Decimal((a.toString().toDouble() / b.toString().toDouble()).toString())
    override fun redondear(valor: Decimal, escala: Int) = valor
}

/**
 * IDs 101 and 102 match the product IDs in lineasEjemplo.
 */
private val productosEjemplo = listOf(
    TransProductoUi(101L, "Coca-Cola 600ml", "BEB-0012", Decimal("120")),
    TransProductoUi(102L, "Agua pura 500ml", "BEB-0020", Decimal("36.5")),
)

/**
 * Each line's ninth value equals the seventh times the eighth: 24 × 3 = 72 and 1 × 6 = 6.
 */
private val lineasEjemplo = listOf(
    TransferenciaLineaForm(
        101L, "Coca-Cola 600ml", "BEB-0012", 11L, "Fardo", "FDO",
        Decimal("24"), Decimal("3"), Decimal("72"), Decimal("120"),
    ),
    TransferenciaLineaForm(
        102L, "Agua pura 500ml", "BEB-0020", 12L, "Unidad", "UND",
        Decimal("1"), Decimal("6"), Decimal("6"), Decimal("36.5"),
    ),
)
