/*
 * Supplies fixed composable lambdas for the pantalla cliente feature: two button bodies and two
 * complete PantallaClienteContent renderings built from hard-coded data. Each rendering constructs
 * a PantallaClienteUiState directly, one in CONECTADA and one in MOSTRANDO_QR, and pairs it with a
 * PantallaClienteAcciones built from its defaults. What they draw depends only on these literals
 * and the shared sample objects pantallaEjemplo and monitoresEjemplo.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Lambdas sin capturas extraídas a singletons para no recrearlas.
internal object PantallaClienteScreenSingletons {
    /**
     * The icon comes first, then the label, whose start padding of Dimens.spaceMedium separates
     * the two inside the row.
     */
    val botonIdentificar: @Composable RowScope.() -> Unit = {
        AppIcon(AppIcons.Search, null, Modifier.size(Dimens.smallIconSize))
        AppText("Identificar", Modifier.padding(start = Dimens.spaceMedium))
    }
    val botonCancelar: @Composable RowScope.() -> Unit = { AppText("Cancelar") }

    /**
     * Connected-state sample: every MonitorConexionUi figure is a literal, so the output is the
     * same on each run, and canalActivo and segundoMonitor reuse the shared sample objects.
     */
    val contenidoConectada: @Composable () -> Unit = {
        PantallaClienteContent(
            state = PantallaClienteUiState(
                estado = EstadoConexionPantalla.CONECTADA,
                canalActivo = pantallaEjemplo,
                monitorConexion = MonitorConexionUi(
                    lecturasServidor = 42,
                    clientesConectados = 3,
                    bytesEnviados = 1_284,
                    erroresEnvio = 2,
                    ultimoEnvio = "08:14",
                    direccionServidor = "192.168.1.20:8765",
                ),
                segundoMonitor = monitoresEjemplo,
            ),
            acciones = PantallaClienteAcciones(),
        )
    }

    /**
     * QR-state sample: the payload JSON repeats the codigo, ip and puerto also passed as separate
     * fields, so both forms agree; with segundosRestantes 84 of duracionTotalS 120, 36 seconds
     * have passed and 70% of the window remains.
     */
    val contenidoMostrandoQr: @Composable () -> Unit = {
        PantallaClienteContent(
            state = PantallaClienteUiState(
                estado = EstadoConexionPantalla.MOSTRANDO_QR,
                codigoVinculacion = CodigoVinculacionUi(
                    payload = "{\"tipo\":\"kobux-pos\",\"v\":1,\"posUuid\":\"a3f9c1d2" +
                        "7b4e8f06\",\"nombre\":\"Caja 1\",\"ip\":\"192.168.1.20\"," +
                        "\"puerto\":8765,\"codigo\":\"482913\"}",
                    codigo = "482913",
                    segundosRestantes = 84,
                    duracionTotalS = 120,
                    ip = "192.168.1.20",
                    puerto = 8765,
                ),
                // Un solo monitor secundario detectado.
                segundoMonitor = SegundoMonitorUi(
                    monitores = monitoresEjemplo.monitores.take(1),
                ),
            ),
            acciones = PantallaClienteAcciones(),
        )
    }
}
