// Stand-in home page of the store (R.string.jsv_home_url), served by stubs/stubserver/MiniAppPackageHandler.
console.log("appstore home page");
