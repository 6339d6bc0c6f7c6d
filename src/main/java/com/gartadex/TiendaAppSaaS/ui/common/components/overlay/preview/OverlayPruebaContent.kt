/*
 * Builds a preview screen for trying out overlay messages. Every predefined notice in grupos
 * becomes a button that emits its UiMessage into a bus local to this screen.
 * GlobalOverlayMessageHost is given that same bus and wraps all the buttons. Two segmented
 * controls hold local state: one switches the local theme between light and dark, and the other
 * toggles the neutro flag handed to the host. Because grupos is a top-level value, its messages
 * are built once when the file is first initialized, so repeated taps emit the same message
 * objects.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.overlay.preview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSoundPlayer
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayInfoVariant
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayPosition
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayType
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSegmentOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSegmentedControl
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.overlay.GlobalOverlayMessageHost

/**
 * Avisos de prueba agrupados por sección; cada par es el texto del botón y el
 * mensaje que se emite al pulsarlo.
 */
private val grupos = listOf(
    GrupoAvisos(
        titulo = "Tipos",
        avisos = listOf(
            "Éxito corto" to OverlayMessages.exitoCorto("Nota guardada"),
            "Info azul" to UiMessage(
                text = "Datos sincronizados correctamente",
                type = OverlayType.INFO,
                infoVariant = OverlayInfoVariant.BLUE,
                position = OverlayPosition.TOP_END,
            ),
            "Info simple" to UiMessage(
                text = "Sin conexión a internet",
                position = OverlayPosition.TOP_END,
            ),
            "Notificación" to UiMessage(
                text = "Tienes un aviso nuevo de la empresa.",
                title = "Nueva notificación",
                type = OverlayType.NOTIFICATION,
                position = OverlayPosition.TOP_END,
            ),
        ),
    ),
    GrupoAvisos(
        titulo = "Genéricos",
        avisos = listOf(
            "exitoOperacion" to OverlayMessages.exitoOperacion("La operación se realizó correctamente."),
            "errorOperacion" to OverlayMessages.errorOperacion("No se pudo crear la fuente."),
            "errorGenerico" to OverlayMessages.errorGenerico(),
            "advertencia" to OverlayMessages.advertencia(
                title = "Reporte no disponible",
                text = "El reporte PDF aún no está generado para este turno.",
            ),
        ),
    ),
    GrupoAvisos(
        titulo = "Fuentes de dinero",
        avisos = listOf(
            "fuenteCreada" to OverlayMessages.fuenteCreada(),
            "fuenteActualizada" to OverlayMessages.fuenteActualizada(),
            "fuenteDesactivada" to OverlayMessages.fuenteDesactivada(),
            "fuenteActivada" to OverlayMessages.fuenteActivada(),
            "movimientoRegistrado" to OverlayMessages.movimientoRegistrado(),
            "movimientoAnulado" to OverlayMessages.movimientoAnulado(),
            "cierreDiarioEjecutado" to OverlayMessages.cierreDiarioEjecutado(),
        ),
    ),
    GrupoAvisos(
        titulo = "Estaciones de cobro",
        avisos = listOf(
            "cajaFisicaCreada" to OverlayMessages.cajaFisicaCreada(),
            "cajaFisicaActualizada" to OverlayMessages.cajaFisicaActualizada(),
            "cajaFisicaSinCambios" to OverlayMessages.cajaFisicaSinCambios(),
        ),
    ),
    GrupoAvisos(
        titulo = "Clientes",
        avisos = listOf(
            "clienteCreado" to OverlayMessages.clienteCreado(),
            "clienteActualizado" to OverlayMessages.clienteActualizado(),
            "clienteEliminado" to OverlayMessages.clienteEliminado(),
            "creditoAsignado" to OverlayMessages.creditoAsignado(),
            "creditoAjustado" to OverlayMessages.creditoAjustado(),
            "creditoBloqueado" to OverlayMessages.creditoBloqueado(),
            "creditoReactivado" to OverlayMessages.creditoReactivado(),
        ),
    ),
    GrupoAvisos(
        titulo = "Proveedores",
        avisos = listOf(
            "proveedorCreado" to OverlayMessages.proveedorCreado(),
            "proveedorActualizado" to OverlayMessages.proveedorActualizado(),
            "proveedorEliminado" to OverlayMessages.proveedorEliminado(),
            "proveedorEliminadoFisicamente" to OverlayMessages.proveedorEliminadoFisicamente(),
            "contactoProveedorCreado" to OverlayMessages.contactoProveedorCreado(),
            "contactoProveedorActualizado" to OverlayMessages.contactoProveedorActualizado(),
            "contactoProveedorEliminado" to OverlayMessages.contactoProveedorEliminado(),
        ),
    ),
    GrupoAvisos(
        titulo = "Centro de control: Productos",
        avisos = listOf(
            "costoReferenciaActualizado" to OverlayMessages.costoReferenciaActualizado(),
            "errorActualizarCosto" to OverlayMessages.errorActualizarCosto("El producto no existe o fue eliminado."),
        ),
    ),
)

/**
 * Renders the preview screen. sonido may be null; it is not read here and is passed straight to
 * GlobalOverlayMessageHost.
 */
@Composable
fun OverlayPruebaContent(
    sonido: FeedbackSoundPlayer?,
) {
    // remember keeps one bus for the life of this composition. Without it, each toggle of neutro
    // or oscuro would recompose and create a new bus, so the host would receive a fresh instance
    // every time.
    val bus = remember { UiMessageBus() }

    // "actual" muestra cada aviso tal cual fue definido arriba; "neutro" se
    // pasa como bandera a GlobalOverlayMessageHost.
    var neutro by remember { mutableStateOf(false) }

    // Cambia el tema del contenido entre ThemeMode.LIGHT/DARK con un
    // TiendaAppSaaSTheme local que envuelve solo este contenido.
    var oscuro by remember { mutableStateOf(false) }

    // The mode is derived from oscuro: true gives ThemeMode.DARK and false gives ThemeMode.LIGHT.
    // Everything below, including the background color and the text styles, is read inside this
    // theme block, so the whole preview follows the toggle.
    TiendaAppSaaSTheme(
        themeMode = if (oscuro) ThemeMode.DARK else ThemeMode.LIGHT,
    ) {
        // The background color comes from AppTheme inside the local theme, so it changes with
        // Claro/Oscuro. neutro is passed positionally, after the named arguments, as the fourth
        // argument.
        GlobalOverlayMessageHost(
            bus = bus,
            sonido = sonido,
            modifier = Modifier.background(AppTheme.colorScheme.background),
            neutro,
        ) {
            // fillMaxSize comes before verticalScroll, so the scroll container takes the whole
            // screen and the seven sections can scroll when they overflow. Padding comes after
            // verticalScroll, so it applies inside the scrolled content and moves with it.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(Dimens.spaceLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                // Puts both toggles on one line above the sections, vertically centered and spaced
                // by Dimens.spaceLarge.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                ) {
                    // The selected key is derived from the flag, and the flag is derived back from
                    // the key. Tapping Neutro sets neutro to true. Tapping Actual sets it to
                    // false, since any key other than "neutro" yields false. The trailing empty
                    // lambda fills the next positional parameter with a no-op.
                    AppSegmentedControl(
                        options = listOf(
                            AppSegmentOption("actual", "Actual"),
                            AppSegmentOption("neutro", "Neutro"),
                        ),
                        selectedKey = if (neutro) "neutro" else "actual",
                        onSelect = { neutro = it == "neutro" },
                        {},
                    )
                    // Same round trip as the control above: "oscuro" sets oscuro to true, and any
                    // other key sets it to false, which switches the enclosing TiendaAppSaaSTheme
                    // back to light.
                    AppSegmentedControl(
                        options = listOf(
                            AppSegmentOption("claro", "Claro"),
                            AppSegmentOption("oscuro", "Oscuro"),
                        ),
                        selectedKey = if (oscuro) "oscuro" else "claro",
                        onSelect = { oscuro = it == "oscuro" },
                        {},
                    )
                }
                // Emits one section per group, in list order: a title followed by its buttons,
                // with spaceSmall between the two.
                grupos.forEach { grupo ->
                    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                        // The title uses onSurface and titleSmall from the local theme, so its
                        // contrast follows the light/dark toggle.
                        AppText(
                            grupo.titulo,
                            color = AppTheme.colorScheme.onSurface,
                            style = AppTheme.typography.titleSmall,
                            fontWeight = FontWeight.SemiBold,
                        )
                        // FlowRow moves buttons onto a new line when they do not fit the width.
                        // For example, the seven buttons under Clientes wrap instead of being
                        // clipped.
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                        ) {
                            // Each pair is destructured into the label text (first) and the
                            // prebuilt message (second). The click emits that stored message, so
                            // pressing the same button twice emits the same UiMessage instance
                            // twice.
                            grupo.avisos.forEach { (nombre, aviso) ->
                                AppOutlinedButton(onClick = { bus.emit(aviso) }) {
                                    // The button shows only the pair's first string. In the
                                    // Genéricos and later groups this string matches the
                                    // OverlayMessages factory name, which makes it easy to see
                                    // which call produced the notice.
                                    AppText(nombre)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
