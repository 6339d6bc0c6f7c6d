/*
 * Holds reusable composable lambdas for the printer settings screen: button contents that pair an
 * icon, a small spacer and a label, plain text labels for button slots, and three sample
 * renderings of ConfiguracionImpresoraContent. Because each lambda is a top-level val, its
 * instance is created once and the same object is passed on every call site and recomposition. The
 * three sample renderings build a ConfiguracionImpresoraUiState by hand and pass a default
 * ConfiguracionImpresoraActions, so each shows one screen state without any live data.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Row content that draws nothing, for button slots that need a RowScope lambda but no visible
 * content.
 */
val rowEmpty: @Composable RowScope.() -> Unit = {}

/**
 * Icon, spacer, then text, laid out left to right by the RowScope; the icon passes a null
 * contentDescription, so the visible label is the only text this content provides.
 */
val agregarImpresoraButtonContent: @Composable RowScope.() -> Unit = {
    AppIcon(icon = AppIcons.add, contentDescription = null, modifier = Modifier.size(Dimens.smallIconSize))
    Spacer(Modifier.width(Dimens.spaceSmall))
    AppText("Agregar impresora")
}

val actualizarConfiguracionButtonContent: @Composable RowScope.() -> Unit = {
    AppIcon(icon = AppIcons.sync, contentDescription = null, modifier = Modifier.size(Dimens.smallIconSize))
    Spacer(Modifier.width(Dimens.spaceSmall))
    AppText("Actualizar configuración")
}

val comoEpsonText: @Composable () -> Unit = { AppText("Como Epson") }

val comoGenericaText: @Composable () -> Unit = { AppText("Como genérica") }

val atrasText: @Composable RowScope.() -> Unit = { AppText("Atrás") }

val cancelarText: @Composable RowScope.() -> Unit = { AppText("Cancelar") }

val siguienteText: @Composable RowScope.() -> Unit = { AppText("Siguiente") }

val guardarYUsarText: @Composable RowScope.() -> Unit = { AppText("Guardar y usar esta impresora") }

val detenerText: @Composable RowScope.() -> Unit = { AppText("Detener") }

val cancelarText2: @Composable RowScope.() -> Unit = { AppText("Cancelar") }

val eliminarText: @Composable RowScope.() -> Unit = { AppText("Eliminar") }

val agregarEtiquetadoraButtonContent: @Composable RowScope.() -> Unit = {
    AppIcon(icon = AppIcons.add, contentDescription = null, modifier = Modifier.size(Dimens.smallIconSize))
    Spacer(Modifier.width(Dimens.spaceSmall))
    AppText("Agregar etiquetadora")
}

val agregarEtiquetadoraText: @Composable RowScope.() -> Unit = { AppText("Agregar etiquetadora") }

val guardarText: @Composable RowScope.() -> Unit = { AppText("Guardar") }

val centrarText: @Composable RowScope.() -> Unit = { AppText("Centrar") }

val cancelarText3: @Composable RowScope.() -> Unit = { AppText("Cancelar") }

val guardarText2: @Composable RowScope.() -> Unit = { AppText("Guardar") }

val cancelarText4: @Composable RowScope.() -> Unit = { AppText("Cancelar") }

val eliminarText2: @Composable RowScope.() -> Unit = { AppText("Eliminar") }

/**
 * Main list view with one result message: avisoPorRol pairs a Boolean with a message for the
 * PRINCIPAL role only, and the other roles have no entry in the map.
 */
val previewContent: @Composable () -> Unit = {
    ConfiguracionImpresoraContent(
        state = ConfiguracionImpresoraUiState(
            impresoras = impresorasEjemplo,
            configTicket = configEjemplo,
            avisoPorRol = mapOf(RolImpresora.PRINCIPAL to (true to "Prueba enviada correctamente")),
            ultimaSincronizacion = "25/10/2026 10:42",
        ),
        actions = ConfiguracionImpresoraActions(),
    )
}

/**
 * Labels detail view: the draft starts from toDraft() of the sample labeler, then copy overrides
 * two fields (1.5 cm length, -1.0 daily average), so the draft differs from the saved
 * etiquetadora.
 */
val etiquetadoraContent: @Composable () -> Unit = {
    ConfiguracionImpresoraContent(
        state = ConfiguracionImpresoraUiState(
            impresoras = impresorasEjemplo,
            detalle = DetalleImpresoras.ETIQUETAS,
            etiquetadora = etiquetadoraEjemplo,
            etiquetaDraft = etiquetadoraEjemplo.toDraft().copy(
                largoEtiquetaCm = 1.5,
                promedioVentasDiariasSinEtiquetar = -1.0,
            ),
        ),
        actions = ConfiguracionImpresoraActions(),
    )
}

/**
 * Wizard at the DETALLE step over the network: host equals the first address in encontradas, and
 * redBuscada is true, so the state carries a completed search with two results.
 */
val asistenteContent: @Composable () -> Unit = {
    ConfiguracionImpresoraContent(
        state = ConfiguracionImpresoraUiState(
            asistente = AsistenteImpresoraState(
                rol = RolImpresora.PRINCIPAL,
                paso = PasoAsistente.DETALLE,
                modo = ModoConexion.RED,
                host = "192.168.1.50",
                redBuscada = true,
                encontradas = listOf("192.168.1.50", "192.168.1.77"),
                marca = MarcaImpresora.GENERICA,
                nombre = "SAT mostrador",
                usarComoPredeterminada = true,
            ),
        ),
        actions = ConfiguracionImpresoraActions(),
    )
}
