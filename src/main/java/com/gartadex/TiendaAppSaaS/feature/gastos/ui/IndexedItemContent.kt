/*
 * Draws one row of the account selector's lazy list by index. The item is cast to OpcionCuenta,
 * the row is marked as focused when its index equals foco, and its chosen state comes from
 * cuentaContableSelectorDialogEsElegida. These values and a click handler are passed to
 * FilaCuenta. The click handler moves foco to the row and then either marks the account or chooses
 * the option, depending on modoGlobal.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.ClasificacionCuentasGastoResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.CuentaContableGastoItem

class IndexedItemContent(
    private val items: List<Any?>,
    private val modoGlobal: Boolean,
    private val foco: MutableState<Int>,
    private val onSelect: (Short?, String?, Int?, String?) -> Unit,
    private val selectedCuentaId: Int?,
    private val clasificacionElegidaId: Short?,
    private val cuentaMarcada: MutableState<CuentaContableGastoItem?>,
    private val focoBusqueda: FocusRequester,
    private val clasificacionActiva: MutableState<ClasificacionCuentasGastoResponse?>
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // This throws ClassCastException if items holds anything other than an OpcionCuenta.
        val op = items[index] as OpcionCuenta
        // For example, when foco is 2 only the third row shows keyboard focus.
        val enFoco = index == foco.value
        val elegida = cuentaContableSelectorDialogEsElegida(
            selectedCuentaId,
            clasificacionElegidaId,
            cuentaMarcada,
            op
        )
        // foco is updated first so that arrow keys continue from the clicked row. runCatching
        // swallows the exception requestFocus throws when the requester is not attached.
        val onClick = {
            foco.value = index
            runCatching { focoBusqueda.requestFocus() }
            if (op.cuenta != null && !modoGlobal) {
                // Cuenta fuera del modo global: solo se marca.
                cuentaMarcada.value = op.cuenta
            } else {
                // Clasificación, o cuenta en modo global: se elige.
                cuentaContableSelectorDialogElegir(onSelect, clasificacionActiva, cuentaMarcada, op)
            }
        }
        FilaCuenta(op = op, modoGlobal = modoGlobal, focoTeclado = enFoco, esElegida = elegida, onClick = onClick)
    }
}
