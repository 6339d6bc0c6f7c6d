package com.gartadex.TiendaAppSaaS.feature.producto.ui
