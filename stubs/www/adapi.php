<html>
<body style="background:#f2c12e;color:#000000;text-align:center">
<h1>Stand-in ad</h1>
<p>Served by the stand-in ad server.</p>
</body>
</html>
