/*
 * Holds ready-made composable content pieces (icons and button labels) for the company-switch
 * dialog, plus a preview that renders the dialog. Each piece is stored as a field of a singleton
 * object, so each lambda is allocated once when the object initialises instead of on every
 * recomposition. The preview builds four sample companies, one per state (ACTUAL, LISTA,
 * PIDE_CONTRASENA, SIN_ACCESO). It gives local pending data only to store 30 and wires every
 * dialog callback to a no-op.
 */
package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment

import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.EmpresaCambio
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.EstadoEmpresaCambio
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.PendientesLocales
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Stateless holder; nothing here reads or writes shared state, so the order in which fields are
 * accessed does not matter.
 */
internal object ComposableSingletonsCambioEmpresaDialog {
    @JvmField
    val lambda1252462070: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            // A null contentDescription marks the swap icon as decorative, so accessibility
            // services skip it. The Box centres it inside whatever slot size the caller gives.
            AppIcon(imageVector = AppIcons.swapHoriz, contentDescription = null)
        }
    }

    /**
     * Unlike the decorative icons, this back arrow carries the text "Volver", so screen readers
     * announce it as a navigation action.
     */
    @JvmField
    val lambda1095835150: @Composable () -> Unit = {
        AppIcon(imageVector = AppIcons.arrowBack, contentDescription = "Volver")
    }

    /**
     * The RowScope receiver lets this fit content slots that lay children out in a row, such as
     * button bodies.
     */
    @JvmField
    val lambda945735700: @Composable RowScope.() -> Unit = {
        AppText(
            text = "Cancelar"
        )
    }

    /**
     * Decorative lock icon with no accessibility label.
     */
    @JvmField
    val lambda1206125749: @Composable () -> Unit = {
        AppIcon(imageVector = AppIcons.lock, contentDescription = null)
    }

    /**
     * Same "Cancelar" text as the other cancel lambdas but a separate instance, so editing one
     * label leaves the others unchanged.
     */
    @JvmField
    val lambda1967327078: @Composable RowScope.() -> Unit = {
        AppText(
            text = "Cancelar"
        )
    }

    /**
     * Label for the retry action, the only non-cancel text slot here.
     */
    @JvmField
    val lambda1827597528: @Composable RowScope.() -> Unit = {
        AppText(
            text = "Reintentar"
        )
    }

    /**
     * Third independent "Cancelar" label.
     */
    @JvmField
    val lambda1273887665: @Composable RowScope.() -> Unit = {
        AppText(
            text = "Cancelar"
        )
    }

    // Dialog preview with sample companies in every state.
    @JvmField
    val lambda166348121: @Composable () -> Unit = {
        val empresas =
            listOf(
                EmpresaCambio(
                    tiendaId = 10L,
                    nombreTienda = "Distribuidora El Sol",
                    codigoTienda = "EMP-001",
                    roles = listOf("ADMIN"),
                    null,
                    null,
                    estadoTienda = EstadoEmpresaCambio.ACTUAL,
                    usuarioId = 501L,
                ),
                EmpresaCambio(
                    tiendaId = 30L,
                    nombreTienda = "Minimarket La Esquina",
                    codigoTienda = "EMP-002",
                    roles = listOf("CAJERO"),
                    null,
                    null,
                    estadoTienda = EstadoEmpresaCambio.LISTA,
                    usuarioId = 702L,
                ),
                EmpresaCambio(
                    tiendaId = 40L,
                    nombreTienda = "Ferretería Central",
                    codigoTienda = "EMP-003",
                    roles = listOf("ADMIN"),
                    null,
                    null,
                    estadoTienda = EstadoEmpresaCambio.PIDE_CONTRASENA,
                ),
                EmpresaCambio(
                    tiendaId = 50L,
                    nombreTienda = "Panadería Don José",
                    codigoTienda = "EMP-004",
                    roles = listOf("CAJERO"),
                    null,
                    null,
                    estadoTienda = EstadoEmpresaCambio.SIN_ACCESO,
                    motivoSinAcceso = "Empresa suspendida",
                ),
            )
        CambioEmpresaDialog(
                state =
                    CambioEmpresaUiState(
                        visible = true,
                        isOnline = true,
                        empresas = empresas,
                        pendientesPorTienda =
                            mapOf(
                                30L to
                                    PendientesLocales(
                                        cajas = 2,
                                        productos = 1,
                                    ),
                            ),
                    ),
                onDismiss = {},
                onRetry = {},
                onCambiarTienda = {},
                onBackPassword = {},
                onVerPin = {},
                onOlvidePin = {},
                onConfirmPassword = {},
                onCancelarGuardarPendientes = {},
                onConfirmarGuardarPendientes = {},
            )
    }
}
