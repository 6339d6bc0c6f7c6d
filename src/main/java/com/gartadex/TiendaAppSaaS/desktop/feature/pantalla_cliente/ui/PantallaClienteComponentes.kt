/*
 * Compose building blocks for the customer-display pairing screen: a status label, help text and
 * quality colour for the connection, an elapsed-time string, a label-and-value metric, a QR
 * renderer, the pairing-code panel, the row for an already linked display, and the link/close
 * button. The plain functions return strings, and the composables take their colours, typography
 * and shapes from AppTheme. CodigoVinculacionContenido draws its QR through CodigoQr and works out
 * a countdown from segundosRestantes and segundosTotales. User actions go back to the caller only
 * through the callback parameters. The only state kept here is the QR matrix, which is remembered
 * per content string.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

/** Etiqueta del estado de la conexión. */
@Composable
fun EstadoConexionChip(estado: EstadoConexionPantalla) {
    // The when is used as a value, so it must cover every EstadoConexionPantalla constant; a new
    // constant will not compile until it gets a label here.
    val etiqueta =
        when (estado) {
            EstadoConexionPantalla.CONECTADA -> "Conectada"
            EstadoConexionPantalla.ESPERANDO -> "Esperando a la pantalla"
            EstadoConexionPantalla.MOSTRANDO_QR -> "Vinculando"
            EstadoConexionPantalla.SERVIDOR_APAGADO -> "Servidor apagado"
            EstadoConexionPantalla.SIN_VINCULO -> "Sin pantalla"
        }

    // The label is drawn through EtiquetaEstado, so every state label shares one style and stays
    // on one line.
    EtiquetaEstado(etiqueta)
}

@Composable
fun EtiquetaEstado(texto: String) {
    // A single-line label in the muted onSurfaceVariant colour; longer text is cut at one line
    // because no overflow is set.
    AppText(
        text = texto,
        style = AppTheme.typography.labelMedium,
        color = AppTheme.colorScheme.onSurfaceVariant,
        maxLines = 1,
    )
}

@Composable
fun colorCalidad(calidad: CalidadConexion?): Color {
    val colors = AppTheme.colorScheme
    // A null quality means there is no measurement, so it takes the neutral onSurfaceVariant
    // colour instead of green, warning or error.
    return when (calidad) {
        null -> colors.onSurfaceVariant
        CalidadConexion.BUENA -> colors.successGreen
        CalidadConexion.REGULAR -> colors.warningAccent
        CalidadConexion.MALA -> colors.error
    }
}

/** Antigüedad legible a partir de los segundos transcurridos. */
fun textoHace(seg: Int): String =
    when {
        // Integer division truncates: 45 gives "Hace 45 s", 125 gives 125/60 = 2, so "Hace 2 min",
        // and 7300 gives 7300/3600 = 2, so "Hace 2 h". Zero, one or any negative value is below 2
        // and reads "Ahora".
        seg < 2 -> "Ahora"
        seg < 60 -> "Hace $seg s"
        seg < 3600 -> "Hace ${seg / 60} min"
        else -> "Hace ${seg / 3600} h"
    }

/** Explicación en lenguaje simple del estado de la conexión. */
fun textoAyudaEstado(estado: EstadoConexionPantalla): String? =
    when (estado) {
        // A connected display returns null, which means no help text applies; every other state
        // gets a sentence telling the user what to check.
        EstadoConexionPantalla.CONECTADA -> null
        EstadoConexionPantalla.ESPERANDO ->
            "La pantalla no responde. " +
                "Revisa que esté encendida y en la misma red Wi-Fi."
        EstadoConexionPantalla.MOSTRANDO_QR ->
            "Esperando a que la pantalla escanee el código."
        EstadoConexionPantalla.SERVIDOR_APAGADO ->
            "El servidor se enciende al abrir la pantalla de venta."
        EstadoConexionPantalla.SIN_VINCULO ->
            "Vincula una pantalla para ver el estado de su conexión."
    }

@Composable
fun Metrica(
    rotulo: String,
    valor: String,
    modifier: Modifier = Modifier,
) {
    val colors = AppTheme.colorScheme
    val typography = AppTheme.typography
    // The caption sits 2.dp above the value, and the value is ellipsized to one line so a long
    // value cannot push the layout taller.
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(2.dp)) {
        AppText(
            text = rotulo,
            style = typography.bodySmall,
            color = colors.onSurfaceVariant,
        )
        AppText(
            text = valor,
            style = typography.bodyMedium,
            color = colors.onSurface,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Código QR pintado sobre un fondo blanco. */
@Composable
fun CodigoQr(contenido: String, lado: Dp) {
    // Devuelve null si no se puede generar el código; entonces se muestra un ícono suave.
    val matriz =
        remember(contenido) {
            // QRCodeWriter throws on content it cannot encode, such as an empty string or data
            // beyond QR capacity; runCatching turns that into null so the fallback icon is shown.
            // Width and height 0 make ZXing return the matrix at its natural size, one bit per
            // module plus a 1-module margin. remember(contenido) re-encodes only when the content
            // changes.
            runCatching {
                QRCodeWriter().encode(
                    contenido,
                    BarcodeFormat.QR_CODE,
                    0,
                    0,
                    mapOf(EncodeHintType.MARGIN to 1, EncodeHintType.CHARACTER_SET to "UTF-8"),
                )
            }.getOrNull()
        }

    Box(
        modifier =
            Modifier
                .size(lado)
                .clip(AppTheme.shapes.large)
                .background(Color.White),
        contentAlignment = Alignment.Center,
    ) {
        if (matriz != null) {
            // The canvas is smaller than the white box by spaceExtraLarge, so a white border stays
            // around the code for scanners.
            Canvas(Modifier.size(lado - Dimens.spaceExtraLarge)) {
                // QR matrices are square, so the cell size comes from the width alone; for
                // example, a 180 px canvas and a 27-module matrix give 180/27 ≈ 6.67 px per cell.
                val celda = size.width / matriz.width
                for (y in 0 until matriz.height) {
                    for (x in 0 until matriz.width) {
                        if (matriz[x, y]) {
                            drawRect(
                                color = Color.Black,
                                topLeft = Offset(x * celda, y * celda),
                                size = Size(celda + 0.5f, celda + 0.5f),
                            )
                        }
                    }
                }
            }
        } else {
            // Fallback when encoding failed: a muted QR icon in the same white box, so the layout
            // keeps its size.
            AppIcon(
                icon = AppIcons.qrCode2,
                contentDescription = null,
                tint = AppTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.size(64.dp),
            )
        }
    }
}

/** Contenido que se muestra mientras se está emparejando (con el código QR). */
@Composable
fun CodigoVinculacionContenido(
    codigo: CodigoVinculacionUi,
    onRenovarCodigo: () -> Unit,
) {
    val colors = AppTheme.colorScheme
    val typography = AppTheme.typography
    // Seconds are split into minutes and seconds for the "%d:%02d" text below; 125 remaining gives
    // 2 and 5, shown as "2:05".
    val min = codigo.segundosRestantes / 60
    val seg = codigo.segundosRestantes % 60
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceExtraLarge),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        CodigoQr(codigo.qrContenido, 212.dp)

        AppText(
            text = "Código manual",
            style = typography.labelSmall,
            color = colors.onSurfaceVariant,
        )
        AppText(
            text = codigo.codigo.chunked(3).joinToString(" "),
            style = typography.headlineMedium.copy(letterSpacing = 4.sp),
            color = colors.onSurface,
            fontWeight = FontWeight.Bold,
        )

        Column(
            modifier = Modifier.width(260.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // toFloat avoids integer division, and coerceAtLeast(1) keeps a zero total from
            // dividing by zero; 90 remaining of 180 gives 0.5. A remaining value larger than the
            // total gives a value above 1.
            val progreso = codigo.segundosRestantes.toFloat() / codigo.segundosTotales.coerceAtLeast(1)
            AppLinearProgressIndicator(
                progress = { progreso },
                modifier = Modifier.fillMaxWidth().clip(AppTheme.shapes.small),
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                AppText(
                    text = "Válido por",
                    style = typography.bodySmall,
                    color = colors.onSurfaceVariant,
                )
                AppText(
                    text = "%d:%02d".format(min, seg),
                    style = typography.bodySmall,
                    color = colors.onSurface,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }

        AppText(
            text = "Escanea este código desde la pantalla que quieres vincular. Si no tiene cámara, escribe el código manual.",
            style = typography.bodySmall,
            color = colors.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )

        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppText(
                text = "Dirección",
                style = typography.bodySmall,
                color = colors.onSurfaceVariant,
            )
            AppText(
                text = "${codigo.ip}:${codigo.puerto}",
                style = typography.bodySmall,
                color = colors.onSurface,
                fontWeight = FontWeight.SemiBold,
            )
        }

        // Renewing only calls onRenovarCodigo; the new code, QR content and countdown reach this
        // panel through a new CodigoVinculacionUi.
        AppTextButton(onClick = onRenovarCodigo) {
            AppIcon(
                icon = AppIcons.refresh,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
            )
            Spacer(Modifier.width(6.dp))
            AppText(
                text = "Generar otro código",
                style = typography.labelMedium,
            )
        }
    }
}

/** Fila de la pantalla ya vinculada. */
@Composable
fun PantallaVinculadaFila(
    pantalla: PantallaVinculadaUi,
    estado: EstadoConexionPantalla,
    onDesvincular: () -> Unit,
) {
    val colors = AppTheme.colorScheme
    val typography = AppTheme.typography
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        AppIcon(
            icon =
                when (estado) {
                    // Only a connected display gets the cast icon; every other state, even one
                    // with no link, shows the check icon.
                    EstadoConexionPantalla.CONECTADA -> AppIcons.castConnected
                    else -> AppIcons.checkCircle
                },
            contentDescription = null,
            tint = colors.primary,
            modifier = Modifier.size(20.dp),
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            AppText(
                text = pantalla.nombre,
                style = typography.bodyMedium,
                color = colors.onSurface,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                AppText(
                    text = pantalla.tipoDispositivo,
                    style = typography.bodySmall,
                    color = colors.onSurfaceVariant,
                )
                AppText(
                    text = pantalla.uuid.take(10),
                    style = typography.bodySmall,
                    color = colors.onSurfaceVariant,
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                AppText(
                    text = "Vinculada el",
                    style = typography.bodySmall,
                    color = colors.onSurfaceVariant,
                )
                AppText(
                    text = pantalla.vinculadaEn,
                    style = typography.bodySmall,
                    color = colors.onSurface,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        AppSurface(
            shape = AppTheme.shapes.small,
            color = colors.primaryContainer,
        ) {
            AppText(
                text = "Vinculada",
                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                color = colors.onPrimaryContainer,
                style = typography.labelSmall,
            )
        }
        // The tooltip text and the icon's contentDescription match, so sighted and screen-reader
        // users get the same action name.
        AppTooltip("Desvincular pantalla") {
            AppIconButton(
                onClick = onDesvincular,
                modifier = Modifier.size(Dimens.minimumInteractiveSize),
            ) {
                AppIcon(
                    icon = AppIcons.linkOff,
                    contentDescription = "Desvincular pantalla",
                    tint = colors.error,
                    modifier = Modifier.size(18.dp),
                )
            }
        }
    }
}

@Composable
fun BotonVinculo(
    mostrandoQr: Boolean,
    vinculada: Boolean,
    onVincular: () -> Unit,
    onCancelar: () -> Unit,
) {
    // Branch order decides ties: while the QR is showing, the button reads "Cerrar" and calls
    // onCancelar, even if a display is already linked. Otherwise both labels call onVincular, and
    // only the text changes with vinculada.
    when {
        mostrandoQr -> {
            AppOutlinedButton(onClick = onCancelar) {
                AppText(text = "Cerrar")
            }
        }

        vinculada -> {
            AppOutlinedButton(onClick = onVincular) {
                AppText(text = "Cambiar pantalla")
            }
        }

        else -> {
            AppOutlinedButton(onClick = onVincular) {
                AppText(text = "Vincular pantalla")
            }
        }
    }
}
