/*
 * Holds ready-made composable lambdas as fields of a singleton object, so each one is created once
 * and the same instance is reused wherever it is passed. The first four render PagoDialogContent
 * with fixed PagoUiState values and an empty PagoAcciones, covering the cash, credit,
 * resolved-order and printed-sale cases, with both callbacks as no-ops. The remaining fields are
 * small slot contents: single 16 dp icons or a spinner, and RowScope lambdas that place an icon, a
 * 6 dp gap and a label in a row. None of them hold state or depend on call order.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.EstadoImpresion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Lambdas composables compartidas por PagoDialog (iconos, contenido de botones y vistas de ejemplo).
object ComposableSingletons {

    // Ejemplo: pago al contado con consumidor final.
    internal val lambdaMinus1650491247: @Composable () -> Unit = {
        PagoDialogContent(
            state = PagoUiState(
                totalVenta = 2_450L,
                itemsPreview = itemsPreview,
                puedeConfirmar = true,
                clienteNombre = "Consumidor Final",
                clienteRuc = "CF",
                clienteSeleccionado = true,
                pagoValido = true,
                montoRecibidoGs = 5_000L,
                hayConexion = true,
            ),
            acciones = PagoAcciones(),
            onFinalizar = {}, onCancelar = {},
        )
    }

    // Ejemplo: pago a crédito con cliente identificado.
    internal val lambda1341705786: @Composable () -> Unit = {
        PagoDialogContent(
            state = PagoUiState(
                totalVenta = 2_450L,
                itemsPreview = itemsPreview,
                puedeConfirmar = true,
                clienteNombre = "María García López",
                clienteRuc = "1234567-8",
                clienteId = 4L,
                clienteSeleccionado = true,
                metodoPago = MetodoPago.CREDITO,
                clienteInfoPago = ClienteInfoPagoUiModel(
                    100_000L,
                    25_000L,
                    75_000L,
                    true,
                    false,
                    false,
                    null,
                ),
                hayConexion = true,
            ),
            acciones = PagoAcciones(),
            onFinalizar = {}, onCancelar = {},
        )
    }

    // Ejemplo: pago al contado ya resuelto con número de pedido.
    internal val lambda1150129525: @Composable () -> Unit = {
        val metodoPago = MetodoPago.CONTADO
        val cliente = ClientePago()
        val resultado = ResultadoPago(
            metodoPago = metodoPago,
            cliente = cliente,
            totalVenta = 2_450L,
            ventaUuid = "uuid",
            numeroPedido = "Pedido #128",
        )
        PagoDialogContent(
            state = PagoUiState(
                totalVenta = 2_450L,
                itemsPreview = itemsPreview,
                puedeConfirmar = true,
                hayConexion = true,
                resultado = resultado,
            ),
            acciones = PagoAcciones(),
            onFinalizar = {}, onCancelar = {},
        )
    }

    // Ejemplo: venta finalizada con impresión exitosa.
    internal val lambda1130752552: @Composable () -> Unit = {
        val resultado = ResultadoPago(
            metodoPago = MetodoPago.CONTADO,
            cliente = ClientePago("María García López"),
            totalVenta = 2_450L,
            ventaUuid = "uuid",
        )
        PagoDialogContent(
            state = PagoUiState(
                totalVenta = 2_450L,
                itemsPreview = itemsPreview,
                mostrarResultado = true,
                hayConexion = true,
                resultado = resultado,
                estadoImpresion = EstadoImpresion.Exito,
            ),
            acciones = PagoAcciones(onNuevaVenta = {}, onImprimir = {}),
            onFinalizar = {}, onCancelar = {},
        )
    }

    /**
     * The spinner uses the same 16 dp square as the icon lambdas below, so it fills the same space
     * as any of them.
     */
    internal val lambda1314988502: @Composable () -> Unit =
        @Composable { AppCircularProgressIndicator(modifier = Modifier.size(16.dp)) }

    /**
     * A null contentDescription makes accessibility services skip the icon, so any meaning it
     * carries has to come from nearby text.
     */
    internal val lambdaMinus276722821: @Composable () -> Unit =
        @Composable { AppIcon(imageVector = AppIcons.Search, contentDescription = null, modifier = Modifier.size(16.dp)) }

    /**
     * Among the icons in this object, only this one has a contentDescription. Screen readers
     * announce it as "Quitar cliente" instead of skipping it.
     */
    internal val lambdaMinus1926918507: @Composable () -> Unit =
        @Composable { AppIcon(imageVector = AppIcons.Close, contentDescription = "Quitar cliente", modifier = Modifier.size(16.dp)) }

    /**
     * The same Person icon is also held in lambda1123249503. Each field is a separate lambda
     * instance, so changing one does not affect the other.
     */
    internal val lambdaMinus1805746205: @Composable () -> Unit =
        @Composable { AppIcon(imageVector = AppIcons.Person, contentDescription = null, modifier = Modifier.size(16.dp)) }

    internal val lambdaMinus792236439: @Composable () -> Unit =
        @Composable { AppIcon(imageVector = AppIcons.LocalShipping, contentDescription = null, modifier = Modifier.size(16.dp)) }

    /**
     * Identical Description icons also appear in lambdaMinus2053547175 and lambda654246292. Each
     * field must be edited on its own if all three should change.
     */
    internal val lambda66788497: @Composable () -> Unit =
        @Composable { AppIcon(imageVector = AppIcons.Description, contentDescription = null, modifier = Modifier.size(16.dp)) }

    internal val lambdaMinus2109603740: @Composable () -> Unit =
        @Composable { AppIcon(imageVector = AppIcons.Notes, contentDescription = null, modifier = Modifier.size(16.dp)) }

    /**
     * Matches lambdaMinus699946493 exactly. Editing one field leaves the other unchanged.
     */
    internal val lambdaMinus1142093813: @Composable () -> Unit =
        @Composable { AppIcon(imageVector = AppIcons.AccountBalance, contentDescription = null, modifier = Modifier.size(16.dp)) }

    internal val lambdaMinus2053547175: @Composable () -> Unit =
        @Composable { AppIcon(imageVector = AppIcons.Description, contentDescription = null, modifier = Modifier.size(16.dp)) }

    internal val lambdaMinus699946493: @Composable () -> Unit =
        @Composable { AppIcon(imageVector = AppIcons.AccountBalance, contentDescription = null, modifier = Modifier.size(16.dp)) }

    internal val lambdaMinus521690412: @Composable () -> Unit =
        @Composable { AppIcon(imageVector = AppIcons.CalendarToday, contentDescription = null, modifier = Modifier.size(16.dp)) }

    /**
     * Matches lambda1267598173. The two fields only share the icon, not the lambda instance.
     */
    internal val lambda1413937442: @Composable () -> Unit =
        @Composable { AppIcon(imageVector = AppIcons.CreditCard, contentDescription = null, modifier = Modifier.size(16.dp)) }

    internal val lambda654246292: @Composable () -> Unit =
        @Composable { AppIcon(imageVector = AppIcons.Description, contentDescription = null, modifier = Modifier.size(16.dp)) }

    internal val lambda1123249503: @Composable () -> Unit =
        @Composable { AppIcon(imageVector = AppIcons.Person, contentDescription = null, modifier = Modifier.size(16.dp)) }

    /**
     * ExpandMore is the only arrow-style icon here. Like the others, it is decorative and 16 dp.
     */
    internal val lambda251351539: @Composable () -> Unit =
        @Composable { AppIcon(imageVector = AppIcons.ExpandMore, contentDescription = null, modifier = Modifier.size(16.dp)) }

    internal val lambda1267598173: @Composable () -> Unit =
        @Composable { AppIcon(imageVector = AppIcons.CreditCard, contentDescription = null, modifier = Modifier.size(16.dp)) }

    /**
     * The RowScope receiver means these children are laid out horizontally by the Row that invokes
     * the lambda, such as a button's content slot.
     */
    internal val lambdaMinus1619650448: @Composable RowScope.() -> Unit =
        @Composable {
            // This icon is 15 dp, one less than the 16 dp used by the other icons in this object,
            // and it matches the 15 dp icon in lambda1356836328.
            AppIcon(imageVector = AppIcons.Save, contentDescription = null, modifier = Modifier.size(15.dp))
            // The 6 dp Spacer separates icon and label. lambda1356836328, lambda872886378 and
            // lambda1977098154 use the same gap, so changing it in only one place makes the rows
            // look inconsistent.
            Spacer(Modifier.width(6.dp))
            // SemiBold weight is what visually separates this label from the shorter "Guardar en
            // local" variant, which uses the default weight.
            AppText("Guardar en local y entregar", fontWeight = FontWeight.SemiBold)
        }

    /**
     * This has the same icon and spacing as lambdaMinus1619650448 but a shorter label and regular
     * weight, so the two rows differ only in text and emphasis.
     */
    internal val lambda1356836328: @Composable RowScope.() -> Unit =
        @Composable {
            AppIcon(imageVector = AppIcons.Save, contentDescription = null, modifier = Modifier.size(15.dp))
            Spacer(Modifier.width(6.dp))
            AppText("Guardar en local")
        }

    /**
     * Contains text only, with no icon or spacer, so its row is narrower than the icon-and-label
     * variants.
     */
    internal val lambda788731275: @Composable RowScope.() -> Unit =
        @Composable {
            // The label is a fixed Spanish literal with no resource lookup, so changing the text
            // means editing this line.
            AppText("Cancelar")
        }

    /**
     * Follows the icon, 6 dp gap, label pattern with a 16 dp Add icon.
     */
    internal val lambda872886378: @Composable RowScope.() -> Unit =
        @Composable {
            AppIcon(imageVector = AppIcons.Add, contentDescription = null, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(6.dp))
            AppText("Nuevo")
        }

    /**
     * Uses the same pattern with the Print icon at 16 dp.
     */
    internal val lambda1977098154: @Composable RowScope.() -> Unit =
        @Composable {
            AppIcon(imageVector = AppIcons.Print, contentDescription = null, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(6.dp))
            // A fixed literal like the other labels here. Changing it changes every place that
            // receives this lambda.
            AppText("Imprimir")
        }

}
