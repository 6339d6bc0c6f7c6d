package com.gartadex.TiendaAppSaaS.desktop.navigation

import com.gartadex.TiendaAppSaaS.core.util.RangoFecha
import com.gartadex.TiendaAppSaaS.feature.inicio.ui.InicioAlertasViewModel

// Cambia el rango de fechas de las alertas de inicio.
internal class CambiarRangoAction(private val vm: InicioAlertasViewModel) : (RangoFecha) -> Unit {
    /**
     * The range is forwarded as given, so an unchanged range is still passed to vm.
     */
    override fun invoke(rango: RangoFecha) = vm.cambiarRango(rango)
}
