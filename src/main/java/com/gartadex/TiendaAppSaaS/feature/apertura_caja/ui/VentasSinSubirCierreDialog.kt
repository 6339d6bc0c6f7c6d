/*
 * Warns the user, while a cash register is being closed, that some sales are still pending upload,
 * and lets them either go review those sales or start the upload from the dialog. The caller owns
 * the upload. It passes in the pending count, a busy flag and an optional progress object. From
 * those and one remembered flag, the dialog works out its body text, the main button's label and
 * whether that button is enabled. With `onRevisar` the dialog only routes elsewhere; without it,
 * pressing the main button sets the flag and calls `onSubir`, and later progress values move the
 * dialog between uploading, waiting-for-signal and stopped states.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.ProgresoSubidaVentas
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

/**
 * Aviso al cerrar caja cuando quedan ventas sin subir al servidor.
 *
 * Con [onRevisar] se ofrece ir al Historial en lugar de subir desde aquí; sin él, el botón
 * principal lanza [onSubir] y el diálogo muestra el progreso de esa subida.
 */
@Composable
fun VentasSinSubirCierreDialog(
    ventasSinSubir: Int,
    resolviendo: Boolean,
    progreso: ProgresoSubidaVentas?,
    onSubir: () -> Unit,
    onCerrar: () -> Unit,
    onRevisar: (() -> Unit)? = null,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Picks singular or plural wording: 1 gives "Queda 1 venta sin subir", 3 gives "Quedan 3
    // ventas sin subir".
    val titulo = if (ventasSinSubir == 1) "Queda 1 venta sin subir"
    else "Quedan $ventasSinSubir ventas sin subir"
    // Shared by the review branch and the default branch below, so both explain the same
    // consequence for the closing count.
    val explicacion = "Esas ventas están guardadas solo en este dispositivo y el servidor no " +
        "las conoce, así que el arqueo del cierre no las incluye."

    // Se marca al pulsar "Subir ahora"; a partir de ahí el estado depende de [progreso]:
    //  - [subiendo]: hay progreso y no está en espera.
    //  - [sinRed]: el progreso está en espera de señal.
    //  - [seDetuvo]: el progreso desapareció y aún quedan ventas.
    var subidaPedida by remember { mutableStateOf(false) }
    // All three states require `onRevisar == null`, so in review mode none of them is ever true.
    // `subiendo` and `sinRed` exclude each other through `enEspera`, and `seDetuvo` excludes both
    // by needing a null `progreso`. Because `sinRed` also needs `!resolviendo`, a waiting progress
    // while `resolviendo` is true matches no state and falls to the default body text.
    val subiendo = onRevisar == null && subidaPedida && progreso != null && !progreso.enEspera
    val sinRed = onRevisar == null && subidaPedida && progreso != null && progreso.enEspera && !resolviendo
    val seDetuvo = onRevisar == null && subidaPedida && progreso == null
    // Defaults to 0 when there is no progress; these counts are only read in the `subiendo`
    // branch, where `progreso` is non-null.
    val hechas = progreso?.hechas ?: 0
    val total = progreso?.total ?: 0

    // Outside taps and back presses are ignored while `resolviendo` or `subiendo`, so the dialog
    // stays open mid-upload; in the waiting and stopped states it can be dismissed.
    AppDialog(
        onDismissRequest = { if (!resolviendo && !subiendo) onCerrar() },
        maxWidth = 440.dp,
    ) {
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .clip(AppTheme.shapes.medium)
                        .background(cs.errorContainer)
                        .padding(8.dp),
                ) {
                    AppIcon(
                        imageVector = AppIcons.cloudOff,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = cs.error,
                    )
                }
                AppText(
                    text = titulo,
                    color = cs.onSurface,
                    style = ty.titleLarge,
                    fontWeight = FontWeight.Bold,
                )
            }

            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                when {
                    // Branch order matters: review mode is checked first, so its text wins
                    // regardless of the upload flags.
                    onRevisar != null -> {
                        AppText(
                            text = explicacion,
                            color = cs.onSurfaceVariant,
                            style = ty.bodyMedium,
                        )
                        AppText(
                            text = "Ve al Historial para subirlas con las ventas a la vista. Si alguna fue " +
                                "un error, revíertela a borrador y descártala ahí antes de cerrar el turno.",
                            color = cs.onSurfaceVariant,
                            style = ty.bodyMedium,
                        )
                    }
                    subiendo -> {
                        // With a known total the text counts and the bar is determinate: hechas 2
                        // and total 5 give "Subiendo 2 de 5" and a bar at 0.4. With total 0 the
                        // bar is indeterminate, which avoids dividing by zero.
                        val progresoTexto = if (total > 0) "Subiendo $hechas de $total"
                            else "Subiendo al servidor…"
                        AppText(progresoTexto, color = cs.onSurfaceVariant, style = ty.bodyMedium)
                        if (total > 0) {
                            AppLinearProgressIndicator(
                                progress = { hechas.toFloat() / total },
                                modifier = Modifier.fillMaxWidth().height(4.dp),
                            )
                        } else {
                            AppLinearProgressIndicator(
                                modifier = Modifier.fillMaxWidth().height(4.dp),
                            )
                        }
                    }
                    sinRed -> {
                        AppText(
                            text = "Sin conexión. Las ventas suben solas en cuanto vuelva la señal, no hace " +
                                "falta que hagas nada.",
                            color = cs.onSurfaceVariant,
                            style = ty.bodyMedium,
                        )
                    }
                    seDetuvo -> {
                        AppText(
                            text = "La subida se detuvo y todavía ${if (ventasSinSubir == 1) "queda 1 venta." else "quedan $ventasSinSubir ventas."} Puedes reintentar.",
                            color = cs.onSurfaceVariant,
                            style = ty.bodyMedium,
                        )
                    }
                    else -> {
                        // Reached before the first press, and also when `resolviendo` is true with
                        // a waiting progress.
                        AppText(
                            text = explicacion,
                            color = cs.onSurfaceVariant,
                            style = ty.bodyMedium,
                        )
                        AppText(
                            text = "Si alguna fue un error, revíertela a borrador desde el Historial y " +
                                "descártala ahí antes de cerrar el turno.",
                            color = cs.onSurfaceVariant,
                            style = ty.bodyMedium,
                        )
                    }
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
                verticalAlignment = Alignment.Top,
            ) {
                // Disabled only while `resolviendo`; unlike the dismiss rule, it stays clickable
                // during `subiendo`.
                AppTextButton(onClick = onCerrar, enabled = !resolviendo) { AppText("Volver") }
                if (onRevisar != null) {
                    // In review mode the primary action has no enabled condition and never starts
                    // an upload here.
                    AppButton(onClick = onRevisar) { AppText("Revisar ventas") }
                } else {
                    // The flag is set before `onSubir` so the next recomposition reads the
                    // incoming progress as a result of this request. Nothing here resets it to
                    // false, so the flag persists while the dialog stays composed.
                    AppButton(
                        onClick = {
                            subidaPedida = true
                            onSubir()
                        },
                        enabled = !resolviendo && !subiendo && !sinRed,
                    ) {
                        // Adds a small spinner in front of the label only while the caller reports
                        // work in progress.
                        if (resolviendo) {
                            AppCircularProgressIndicator(Modifier.size(16.dp), color = cs.onPrimary)
                            Spacer(Modifier.width(8.dp))
                        }
                        AppText(
                            when {
                                resolviendo -> "Subiendo…"
                                subiendo -> "Subiendo…"
                                sinRed -> "Esperando señal"
                                subidaPedida -> "Reintentar"
                                else -> "Subir ahora"
                            }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Renders the upload mode before any press: title "Quedan 3 ventas sin subir" and a main button
 * reading "Subir ahora".
 */
@Preview
@Composable
private fun VentasSinSubirCierreDialogPreview() {
    TiendaAppSaaSTheme {
        VentasSinSubirCierreDialog(
            ventasSinSubir = 3,
            resolviendo = false,
            progreso = null,
            onSubir = {},
            onCerrar = {},
        )
    }
}

/**
 * Renders the review mode with 2 pending sales, showing the history guidance and the "Revisar
 * ventas" button.
 */
@Preview
@Composable
private fun VentasSinSubirCierreDialogRevisarPreview() {
    TiendaAppSaaSTheme {
        VentasSinSubirCierreDialog(
            ventasSinSubir = 2,
            resolviendo = false,
            progreso = null,
            onSubir = {},
            onCerrar = {},
            onRevisar = {},
        )
    }
}
