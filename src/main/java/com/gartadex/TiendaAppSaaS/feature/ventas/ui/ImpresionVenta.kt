/*
 * Shows the state of a ticket print as an inline banner, and offers a dialog for choosing which
 * sale document to print or share. The banner is driven by its parent: the parent passes an
 * EstadoImpresion, the banner calls onCerrar once a success or error delay has run out, and the
 * parent must then set the state back to Idle for the exit animation to play. The dialog builds
 * one list of options, each holding its own click action, and both mouse clicks and arrow/Enter
 * keys index into that same list. rotuloDteParaPantalla turns a DTE code into the title of the
 * fiscal option, as the previews show.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.ventas.model.ContenidoDocumentoVenta
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator

import kotlinx.coroutines.delay

/** Nombre amigable del tipo de DTE fiscal para mostrar al usuario. */
fun rotuloDteParaPantalla(tipoDte: String?): String = when (tipoDte) {
    "FCAM" -> "Factura cambiaria"
    "FPEQ" -> "Factura pequeño contribuyente"
    "FCAP" -> "Factura cambiaria pequeño contribuyente"
    "FACT" -> "Factura electrónica"
    else -> "Factura electrónica (FEL)"
}

/**
 * Banner inline (en layout, no como overlay ni ventana) con el estado de la
 * impresión de un ticket. Se cierra solo tras unos segundos cuando la impresión
 * termina con éxito o con error.
 *
 * @param onCerrar se invoca tras [AUTOCIERRE_EXITO_MS] con estado [EstadoImpresion.Exito]
 *                 o tras [AUTOCIERRE_ERROR_MS] con estado [EstadoImpresion.Error]; el padre
 *                 debe volver a poner el estado en [EstadoImpresion.Idle] para ocultar el
 *                 banner. No auto-cierra durante [EstadoImpresion.Imprimiendo].
 */
@Composable
fun ImpresionInlineBanner(
    estado: EstadoImpresion,
    onCerrar: () -> Unit,
    modifier: Modifier = Modifier,
    labelImprimiendo: String = "Imprimiendo ticket…",
    labelExito: String = "Ticket impreso correctamente",
    labelError: String = "No se pudo imprimir el ticket",
) {
    // Ultimo estado no-Idle que se vio: cuando el padre resetea `estado` a
    // Idle, la animacion de salida necesita pintar el contenido que acaba de
    // cerrarse, no el estado ya reseteado (sino, el banner se encogeria vacio
    // en vez de desvanecerse mostrando su mensaje).
    var ultimo by remember { mutableStateOf<EstadoImpresion>(EstadoImpresion.Idle) }
    // The effect is keyed on estado, so each new value cancels the previous coroutine: a pending
    // timer from an earlier Exito or Error is dropped, and its onCerrar never fires, if the state
    // changes first. A key equal to the previous one does not restart the effect.
    LaunchedEffect(estado) {
        // Recorded before the timer starts, so ultimo already holds this state when the parent
        // later resets to Idle and the exit animation needs it.
        if (estado !is EstadoImpresion.Idle) ultimo = estado
        when (estado) {
            is EstadoImpresion.Exito -> {
                // After 2000 ms the banner only asks the parent to close; it stays visible until
                // the parent actually sets estado to Idle.
                delay(AUTOCIERRE_EXITO_MS)
                onCerrar()
            }
            is EstadoImpresion.Error -> {
                // Errors wait 6000 ms instead of 2000 ms before onCerrar is called.
                delay(AUTOCIERRE_ERROR_MS)
                onCerrar()
            }
            else -> Unit
        }
    }
    // Visible for any non-Idle state; Imprimiendo starts no timer, so the banner stays until the
    // parent moves to another state.
    AnimatedVisibility(
        visible = estado !is EstadoImpresion.Idle,
        enter = fadeIn() + expandVertically(),
        exit = fadeOut() + shrinkVertically(),
    ) {
        val colors = AppTheme.colorScheme
        // While hiding, estado is already Idle, so the last shown state is painted instead. For
        // example, an Error closes after 6 s, the parent sets Idle, and mostrado is still that
        // Error, so its message fades out instead of disappearing first.
        val mostrado = if (estado is EstadoImpresion.Idle) ultimo else estado
        // The pair is destructured into background and foreground colors; Imprimiendo falls to the
        // else branch and uses surfaceVariant with primary.
        val (containerColor, contentColor) = when (mostrado) {
            is EstadoImpresion.Exito -> colors.successGreenContainer to colors.successGreen
            is EstadoImpresion.Error -> colors.warningContainer to colors.warningAccent
            else -> colors.surfaceVariant to colors.primary
        }
        Column(
            modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(containerColor)
                .padding(horizontal = 14.dp, vertical = Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            ) {
                // The else branch covers Error, which gets the errorOutline icon; only Imprimiendo
                // shows a spinner, sized smaller than the icons.
                when (mostrado) {
                    is EstadoImpresion.Imprimiendo ->
                        AppCircularProgressIndicator(Modifier.size(Dimens.smallIconSize), contentColor, Dimens.progressStroke)
                    is EstadoImpresion.Exito -> AppIcon(AppIcons.checkCircle, null, Modifier.size(Dimens.iconSize), contentColor)
                    else -> AppIcon(AppIcons.errorOutline, null, Modifier.size(Dimens.iconSize), contentColor)
                }
                // Uses the same state mapping as the icon, so the label can be overridden per
                // caller without changing which state picks it.
                val label = when (mostrado) {
                    is EstadoImpresion.Imprimiendo -> labelImprimiendo
                    is EstadoImpresion.Exito -> labelExito
                    else -> labelError
                }
                AppText(label, fontWeight = FontWeight.Bold, color = contentColor, style = AppTheme.typography.bodyMedium)
            }
            // The smart cast to Error exposes mensaje and tipoConexion; the connection line
            // appears only when tipoConexion is not null.
            if (mostrado is EstadoImpresion.Error) {
                AppText(mostrado.mensaje, color = colors.onSurface, style = AppTheme.typography.bodySmall)
                mostrado.tipoConexion?.let { conexion ->
                    AppText("Conexión: $conexion", fontWeight = FontWeight.SemiBold, color = colors.onSurfaceVariant, style = AppTheme.typography.labelMedium)
                }
            }
        }
    }
}

/**
 * Diálogo para elegir qué documento de la venta se imprime o comparte: el
 * fiscal, el de la venta o, al imprimir, los dos. Cada opción lleva icono,
 * título y descripción.
 */
@Composable
fun ContenidoDocumentoDialog(
    accion: AccionDocumentoVenta = AccionDocumentoVenta.IMPRIMIR,
    rotuloFactura: String,
    rotuloVenta: String,
    onElegir: (ContenidoDocumentoVenta) -> Unit,
    onAmbos: () -> Unit,
    onCancelar: () -> Unit,
) {
    // The theme is read once here so the option rows and texts below share the same color and
    // typography values.
    val colors = AppTheme.colorScheme
    val typography = AppTheme.typography
    // Rebuilt on every recomposition in a fixed order: index 0 fiscal, index 1 sale, and index 2
    // "both" only for IMPRIMIR, so the list has 3 items when printing and 2 when sharing.
    val opciones = buildList {
        // The fiscal option reports ContenidoDocumentoVenta.FACTURA through onElegir; its title
        // comes from the caller, typically rotuloDteParaPantalla.
        add(
            OpcionDocumento(
                icono = AppIcons.verified,
                titulo = rotuloFactura,
                descripcion = "Solo los productos que se facturaron",
                onClick = { onElegir(ContenidoDocumentoVenta.FACTURA) },
            ),
        )
        // The sale option reports ContenidoDocumentoVenta.VENTA through the same onElegir
        // callback.
        add(
            OpcionDocumento(
                icono = AppIcons.receipt,
                titulo = rotuloVenta,
                descripcion = "Todos los productos, sin datos fiscales",
                onClick = { onElegir(ContenidoDocumentoVenta.VENTA) },
            ),
        )
        // "Los dos" solo se ofrece al imprimir.
        if (accion == AccionDocumentoVenta.IMPRIMIR) {
            // This option calls onAmbos directly rather than onElegir, so the caller handles
            // printing both documents on its own path.
            add(
                OpcionDocumento(
                    icono = AppIcons.print,
                    titulo = "Los dos",
                    descripcion = "Primero el documento fiscal y luego el de la venta",
                    onClick = onAmbos,
                ),
            )
        }
    }
    // Teclado: flechas arriba/abajo mueven la selección visible y Enter
    // confirma. El foco se pide desde el primer frame.
    var marcada by remember(accion) { mutableStateOf(0) }
    // Remembered so the same requester stays attached to the dialog across recompositions.
    val foco = remember { FocusRequester() }
    // Runs once after the first composition; any exception from requestFocus is swallowed, so a
    // failed request only leaves the dialog without keyboard focus.
    LaunchedEffect(Unit) { runCatching { foco.requestFocus() } }
    AppDialog(
        onDismissRequest = onCancelar,
        modifier = Modifier
            .focusRequester(foco)
            .focusable()
            .onPreviewKeyEvent { evento ->
                if (evento.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Only KeyDown events get here, so one press moves the selection once; returning
                // true consumes the key, false lets other keys pass through.
                when (evento.key) {
                    // Down wraps to the top: with 3 options, (2 + 1) % 3 = 0.
                    Key.DirectionDown -> { marcada = (marcada + 1) % opciones.size; true }
                    // Size is added before the modulo because Kotlin's % keeps the sign of the
                    // dividend: at index 0 with 3 options, (0 - 1 + 3) % 3 = 2 instead of -1.
                    Key.DirectionUp -> { marcada = (marcada - 1 + opciones.size) % opciones.size; true }
                    // marcada stays within the list: it resets to 0 when accion changes, and the
                    // list size depends only on accion.
                    Key.Enter, Key.NumPadEnter -> { opciones[marcada].onClick(); true }
                    else -> false
                }
            },
        maxWidth = Dimens.dialogWidth,
    ) {
        Column(
            Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // The verb in the title follows accion: "Imprimir" for IMPRIMIR, otherwise
            // "Compartir".
            AppText(
                "${if (accion == AccionDocumentoVenta.IMPRIMIR) "Imprimir" else "Compartir"} esta venta",
                color = colors.onSurface,
                style = typography.titleLarge,
            )
            // This explanatory text is fixed and does not change with accion or the option labels.
            AppText(
                "El documento fiscal de esta venta cubre solo parte de los productos.",
                color = colors.onSurfaceVariant,
                style = typography.bodyMedium,
            )
            // The highlighted row is the one whose index equals marcada, so keyboard and mouse
            // share one selection.
            opciones.forEachIndexed { indice, opcion ->
                val seleccionada = indice == marcada
                // On click, marcada is set before the action runs, so the highlight matches the
                // chosen row; the selected row gets a primary-tinted background and a thicker
                // primary border.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(AppTheme.shapes.large)
                        .background(
                            if (seleccionada) colors.primary.copy(alpha = 0.10f)
                            else colors.surfaceVariant.copy(alpha = 0.35f),
                        )
                        .border(
                            if (seleccionada) Dimens.focusBorderWidth else Dimens.borderWidth,
                            if (seleccionada) colors.primary else appDividerColor,
                            AppTheme.shapes.large,
                        )
                        .appHover()
                        .desktopPointer(true)
                        .clickable { marcada = indice; opcion.onClick() }
                        .padding(horizontal = 14.dp, vertical = Dimens.spaceLarge),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                ) {
                    // The icon is tinted primary only on the selected row, matching the border
                    // highlight.
                    AppIcon(
                        icon = opcion.icono,
                        contentDescription = null,
                        modifier = Modifier.size(Dimens.iconSize),
                        tint = if (seleccionada) colors.primary else colors.onSurfaceVariant,
                    )
                    // weight(1f) gives the title and description all the width left after the
                    // icon.
                    Column(Modifier.weight(1f)) {
                        // The title comes from the option entry, so the fiscal row shows the
                        // caller's rotuloFactura text.
                        AppText(opcion.titulo, color = colors.onSurface, fontWeight = FontWeight.SemiBold, style = typography.bodyMedium)
                        // The description is smaller and uses onSurfaceVariant to set it apart
                        // from the title.
                        AppText(opcion.descripcion, color = colors.onSurfaceVariant, style = typography.bodySmall)
                    }
                }
            }
            // The cancel row is right-aligned below the options.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
            ) {
                // Cancel uses the same onCancelar as dismissing the dialog, so both paths close it
                // the same way.
                AppTextButton(onClick = onCancelar) { AppText("Cancelar") }
            }
        }
    }
}

/**
 * Shows the three non-Idle banner states; with a no-op onCerrar, the Exito and Error banners are
 * never reset and stay visible.
 */
@Preview(name = "Banner de impresión", widthDp = 520, heightDp = 300)
@Composable
private fun ImpresionBannerPreview() {
    // Wrapped in the app theme so AppTheme.colorScheme and typography resolve inside the banners.
    TiendaAppSaaSTheme {
        // The column spaces the three banners so each state can be compared in one view.
        Column(
            Modifier.padding(Dimens.screenContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            // Imprimiendo shows the spinner and starts no timer.
            ImpresionInlineBanner(
                estado = EstadoImpresion.Imprimiendo,
                onCerrar = {},
            )
            // Exito shows the check icon with the success colors.
            ImpresionInlineBanner(
                estado = EstadoImpresion.Exito,
                onCerrar = {},
            )
            // The Error case shows both the message line and the "Conexión:" line, because
            // tipoConexion is set.
            ImpresionInlineBanner(
                estado = EstadoImpresion.Error(
                    mensaje = "No hay ninguna impresora Bluetooth emparejada",
                    tipoConexion = "Bluetooth",
                ),
                onCerrar = {},
            )
        }
    }
}

/**
 * Printing preview with three options; "FCAM" maps to "Factura cambiaria" as the fiscal title.
 */
@Preview(name = "Elegir documento", widthDp = 560, heightDp = 480)
@Composable
private fun ContenidoDocumentoPreview() {
    // Wrapped in the app theme so the dialog colors and shapes resolve.
    TiendaAppSaaSTheme {
        // The padded Box gives the dialog some space from the preview edges.
        Box(Modifier.padding(Dimens.screenContentPadding)) {
            // With IMPRIMIR the "Los dos" option is included, so arrow keys cycle through three
            // rows.
            ContenidoDocumentoDialog(
                accion = AccionDocumentoVenta.IMPRIMIR,
                rotuloFactura = rotuloDteParaPantalla("FCAM"),
                rotuloVenta = "Factura electrónica",
                onElegir = {},
                onAmbos = {},
                onCancelar = {},
            )
        }
    }
}

/**
 * Sharing preview: COMPARTIR leaves out "Los dos", so only two options are shown.
 */
@Preview(name = "Elegir documento para compartir", widthDp = 560, heightDp = 420)
@Composable
private fun ContenidoDocumentoCompartirPreview() {
    // Uses the same theme wrapper as the other previews.
    TiendaAppSaaSTheme {
        // The same padded Box as the printing preview.
        Box(Modifier.padding(Dimens.screenContentPadding)) {
            // "FPEQ" maps to "Factura pequeño contribuyente", and the title reads "Compartir esta
            // venta".
            ContenidoDocumentoDialog(
                accion = AccionDocumentoVenta.COMPARTIR,
                rotuloFactura = rotuloDteParaPantalla("FPEQ"),
                rotuloVenta = "Factura electrónica",
                onElegir = {},
                onAmbos = {},
                onCancelar = {},
            )
        }
    }
}

/** Milisegundos que el banner permanece visible tras una impresion EXITOSA antes de cerrarse. */
private const val AUTOCIERRE_EXITO_MS = 2_000L

/** Milisegundos que el banner permanece visible tras una impresion FALLIDA antes de cerrarse. */
private const val AUTOCIERRE_ERROR_MS = 6_000L
