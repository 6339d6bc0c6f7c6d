package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.EstadoCotizacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

/**
 * Diálogo de despacho: pide confirmación y muestra el resultado. Al terminar informa que se creó la venta en borrador.
 */
@Composable
private fun DespacharCotizacionDialog(
    cabecera: CotizacionCabecera,
    dialogo: DespacharDialogState,
    onConfirmar: () -> Unit,
    onCerrar: () -> Unit,
    irACaja: ((Long) -> Unit)?
) {
    val cs = AppTheme.colorScheme
    AppAlertDialog(
        onDismissRequest = onCerrar,
        title = null,
        content = {
            Column(
                modifier = Modifier.padding(Dimens.dialogContentPadding),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                horizontalAlignment = Alignment.Start
            ) {
                // Al completarse el despacho: informe de exito.
                if (dialogo.exito) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
                    ) {
                        // The icon has no description because the title beside it already says the
                        // same.
                        AppIcon(AppIcons.checkCircle, contentDescription = null, tint = cs.primary)
                        AppText(text = "Cotización despachada", style = AppTheme.typography.titleLarge, color = cs.onSurface)
                    }
                    // A null document number leaves an empty gap in the sentence rather than
                    // printing "null".
                    AppText(
                        text = "Se creó la venta ${dialogo.ventaDocumento.orEmpty()} en borrador. Confírmala desde tu caja para cobrarla.",
                        style = AppTheme.typography.bodyMedium,
                        color = cs.onSurface
                    )
                    // Cerrar y, si se creo la venta y hay navegacion disponible, ir a la caja.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End)
                    ) {
                        AppTextButton(onClick = onCerrar) { AppText("Cerrar") }
                        // ventaId is copied into a local so it smart-casts to non-null and the
                        // click lambda captures that checked value instead of re-reading the
                        // state.
                        val ventaId = dialogo.ventaId
                        // Without navigation or a created sale id, only Cerrar is offered.
                        if (irACaja != null && ventaId != null) {
                            AppButton(onClick = { irACaja(ventaId) }) { AppText("Ir a la caja") }
                        }
                    }
                } else {
                    // Confirmacion antes de despachar.
                    AppText(text = "Despachar cotización", style = AppTheme.typography.titleLarge, color = cs.onSurface)
                    // Only an ACEPTADA quotation skips acceptance; any other state warns that
                    // dispatching accepts it first and then creates the draft sale.
                    val mensaje = if (cabecera.estado == EstadoCotizacion.ACEPTADA) {
                        "La cotización ${cabecera.documento} se convertirá en una venta en borrador."
                    } else {
                        "La cotización ${cabecera.documento} se aceptará y se convertirá en una venta en borrador."
                    }
                    AppText(text = mensaje, style = AppTheme.typography.bodyMedium, color = cs.onSurface)
                    AppText(
                        text = "La venta quedará pendiente de confirmar en tu caja.",
                        style = AppTheme.typography.bodyMedium,
                        color = cs.onSurfaceVariant
                    )

                    // Errors appear only in the confirmation branch, so the user can retry from
                    // the same dialog. Once exito is true, any error is not shown.
                    dialogo.error?.let {
                        AppText(text = it, style = AppTheme.typography.bodySmall, color = cs.error)
                    }

                    // Acciones: cancelar y despachar, deshabilitadas mientras se procesa.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End)
                    ) {
                        // Both actions are disabled while a request is in flight, so neither a
                        // second dispatch nor a cancel can start before the first one resolves.
                        AppTextButton(onClick = onCerrar, enabled = !dialogo.isSubmitting) {
                            AppText("Cancelar")
                        }
                        AppButton(onClick = onConfirmar, enabled = !dialogo.isSubmitting) {
                            // While submitting, the spinner takes the label's place inside the
                            // button and is drawn in onPrimary.
                            if (dialogo.isSubmitting) {
                                CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp, color = cs.onPrimary)
                            } else {
                                AppText("Despachar")
                            }
                        }
                    }
                }
            }
        }
    )
}
