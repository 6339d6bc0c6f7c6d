package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.CreationExtras
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.AccionCaja
import com.gartadex.TiendaAppSaaS.desktop.feature.etiquetas.ui.ImprimirEtiquetaDesktop
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialDatosBase
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EtiquetaPresentacion
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleViewModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentasViewModel
import org.koin.core.context.GlobalContext

// Composable lambdas of the desktop navigation host and helpers for their view models.
@Suppress("ktlint:standard:backing-property-naming")
internal object ComposableSingletonsDesktopNavHost {

    /**
     * These values are built once and shared by every caller, so they capture no state; every
     * input arrives as a parameter.
     */
    val lambda1194134342: @Composable (EtiquetaPresentacion, () -> Unit) -> Unit =
        {
                datos: EtiquetaPresentacion, onCerrar: () -> Unit ->

            ImprimirEtiquetaDesktop(datos, onCerrar)
        }

    val lambdaNeg1843800725: @Composable (Long, Modifier) -> Unit =
        { clienteId: Long, modifier: Modifier ->
            ClienteDetalleScreenDesktop(
                clienteId = clienteId,
                modifier = modifier,
            )
        }

    val lambda691711596: @Composable (Long, Modifier) -> Unit =
        { clienteId: Long, modifier: Modifier ->
            VentasClienteScreenDesktop(
                clienteId = clienteId,
                modifier = modifier,
            )
        }

    val lambdaNeg185079849: @Composable (EtiquetaPresentacion, () -> Unit) -> Unit =
        {
                datos: EtiquetaPresentacion, onCerrar: () -> Unit ->

            ImprimirEtiquetaDesktop(datos, onCerrar)
        }

    val lambdaNeg1105005086: @Composable (Long, () -> Unit, Modifier) -> Unit =
        { id: Long, onCerrar: () -> Unit, mod: Modifier ->
            EntregarProductoDialogDesktop(
                ventaDetalleId = id,
                onCerrar = onCerrar,
                modifier = mod,
            )
        }

    val lambdaNeg1232801663: @Composable (Long, () -> Unit, Modifier) -> Unit =
        { id: Long, onCerrar: () -> Unit, mod: Modifier ->
            VentaDetalleScreenDesktop(
                ventaId = id,
                onCerrar = onCerrar,
                modifier = mod,
            )
        }

    /**
     * entrarCaja takes an opening and returns a no-argument handler, so the screen can build one
     * click action per AperturaCajaResponse it shows.
     */
    val lambda750729896: @Composable (Long, () -> Unit, (AperturaCajaResponse) -> () -> Unit, Modifier) -> Unit =
        { aperturaId: Long,
                onVolver: () -> Unit,
                entrarCaja: (AperturaCajaResponse) -> () -> Unit,
                modifier: Modifier ->
            GestionCajaDesktop(
                aperturaId = aperturaId,
                onVolver = onVolver,
                onEntrarCaja = entrarCaja,
                modifier = modifier,
            )
        }

    /**
     * aperturaId may be null and is forwarded unchanged; aviso is passed through as the dialog's
     * message text.
     */
    val lambda1084521719: @Composable (Long, Long?, String, () -> Unit, () -> Unit, Modifier) -> Unit =
        {
                id: Long,
                aperturaId: Long?,
                aviso: String,
                onCerrar: () -> Unit,
                onConfirmado: () -> Unit,
                mod: Modifier,
            ->

            CerrarCajaDialogDesktop(
                cajaId = id,
                aperturaId = aperturaId,
                aviso = aviso,
                onCerrar = onCerrar,
                onConfirmado = onConfirmado,
                modifier = mod,
            )
        }

    val lambda928593943: @Composable (Long, () -> Unit, Modifier) -> Unit =
        { id: Long, onCerrar: () -> Unit, mod: Modifier ->
            ImprimirTicketDialogDesktop(
                ventaId = id,
                onCerrar = onCerrar,
                modifier = mod,
            )
        }

    val lambda1880931608: @Composable (Long, () -> Unit, Modifier) -> Unit =
        { id: Long, onCerrar: () -> Unit, mod: Modifier ->
            RecibirCompraDialogDesktop(
                compraId = id,
                onCerrar = onCerrar,
                modifier = mod,
            )
        }

    /**
     * Here both the caja and apertura ids are required, unlike the close dialog, where the
     * apertura may be absent.
     */
    val lambdaNeg1481923323: @Composable (AccionCaja, Long, Long, () -> Unit, () -> Unit, Modifier) -> Unit =
        {
                accion: AccionCaja,
                cajaId: Long,
                aperturaId: Long,
                onCerrar: () -> Unit,
                onRegistrado: () -> Unit,
                mod: Modifier,
            ->

            MovimientoCajaDialogDesktop(
                accion = accion,
                cajaId = cajaId,
                aperturaId = aperturaId,
                onCerrar = onCerrar,
                onRegistrado = onRegistrado,
                modifier = mod,
            )
        }

    /**
     * Parameter types come from the declared function type, so this lambda needs no explicit
     * annotations.
     */
    val lambdaNeg1675980836: @Composable (Long, () -> Unit, Modifier) -> Unit =
        { compraId, onCerrar, modifier ->
            CompraDetalleScreenDesktop(compraId = compraId, onCerrar = onCerrar, modifier = modifier)
        }

    /**
     * onCreada is a separate callback from onCerrar, so a finished creation can be told apart from
     * a dismissal.
     */
    val lambda1778261477: @Composable (Long, () -> Unit, () -> Unit, Modifier) -> Unit =
        { fuenteId: Long, onCerrar: () -> Unit, onCreada: () -> Unit, modifier: Modifier ->
            NuevoProductoProveedorDialogDesktop(
                fuenteId = fuenteId,
                onCerrar = onCerrar,
                onCreada = onCreada,
                modifier = modifier,
            )
        }

    val lambda453652899: @Composable (CredencialDatosBase, () -> Unit) -> Unit =
        {
                datos: CredencialDatosBase,
                onCerrar: () -> Unit,
            ->

            ImprimirCredencialPdfDesktop(datos, onCerrar)
        }

    // ── Helpers ───────────────────────────────────────────────────────────────────────

    private fun lambdaNeg1843800725Ventas(extras: CreationExtras): VentasViewModel = GlobalContext.get().get<VentasViewModel>()

    /**
     * The extras argument is not read; the instance comes from Koin's global context, which throws
     * if Koin has not been started.
     */
    private fun lambdaNeg1843800725VentaDetalle(extras: CreationExtras): VentaDetalleViewModel = GlobalContext.get().get<VentaDetalleViewModel>()

    /**
     * Reads the State at call time, so the caller gets whichever callback is current then, not the
     * one captured when the lambda was built.
     */
    private fun lambda1778261477CreadaValue(creada: State<() -> Unit>): () -> Unit = creada.value
}
