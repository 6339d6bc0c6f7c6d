package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.runtime.MutableState
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.CajaPrincipalSeccion
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui.MiCajaPantalla

internal fun actualizarSeccionCaja(
    pantallaCaja: MiCajaPantalla,
    seccionCaja: MutableState<CajaPrincipalSeccion>
) {
    // Outside the main cash screen and the close screen, go back to the sale section
    when (pantallaCaja) {
        // On these two screens the section state is left untouched. VENTA is the only value this
        // function ever writes.
        MiCajaPantalla.CAJA_PRINCIPAL,
        MiCajaPantalla.CERRAR -> Unit

        else -> seccionCaja.value = CajaPrincipalSeccion.VENTA
    }
}
