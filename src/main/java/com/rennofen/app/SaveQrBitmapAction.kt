package com.rennofen.app
